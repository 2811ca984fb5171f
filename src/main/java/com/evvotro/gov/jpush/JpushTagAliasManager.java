/*
 * Singleton that registers the given string as this device's JPush alias with no tags and logs the
 * result code the push service reports back.
 */
package com.evvotro.gov.jpush;

import com.lidroid.xutils.util.LogUtils;
import com.evvotro.gov.ui.BaseApplication;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * 推送别名设置
 */
public class JpushTagAliasManager {
    private static JpushTagAliasManager instance = new JpushTagAliasManager();

    private JpushTagAliasManager() {
    }

    public static JpushTagAliasManager getInstance() {
        return instance;
    }

    /**
     * 以用户名作为推送别名
     */
    public void setTagAndAlias(String alias) {
        // The result arrives later in gotResult, which only logs it, so a failed setting is not
        // retried here.
        JPushInterface.setAliasAndTags(BaseApplication.mContext, alias, null, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                LogUtils.i("推送别名设置结果 code = " + responseCode + ", alias = " + alias);
            }
        });
    }
}
