/*
 * Stand-in for cn.jpush.android.api.JPushInterface of the JPush Android SDK, which is not served;
 * the push service and its server are not rebuilt. It keeps the alias, says so in the log and
 * reports success.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

    private static String alias;

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        Log.i("JPush", "alias set: " + alias);
        if (callback != null) callback.gotResult(0, alias, tags);
    }
}
