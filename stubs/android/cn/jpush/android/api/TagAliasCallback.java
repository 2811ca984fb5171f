/*
 * Stand-in for cn.jpush.android.api.TagAliasCallback of the JPush Android SDK, which is not served:
 * the result of setting the push alias.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
