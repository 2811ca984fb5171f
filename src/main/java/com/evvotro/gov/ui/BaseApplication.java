/*
 * Application subclass that stores the application context in a static field and then initializes
 * the request queue. The static helpers read the version name and device id through that context
 * and return an empty string when either is unavailable.
 */
package com.evvotro.gov.ui;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.taigu.framework.volley.RequestManager;

/**
 * 应用入口：保存全局 Context，初始化网络请求队列
 */
public class BaseApplication extends Application {

    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Static helpers and managers read mContext, so it must be set before any of them is used.
        mContext = getApplicationContext();
        RequestManager.init(mContext);
    }

    /**
     * 当前版本号（manifest 中的 versionName）
     */
    public static String getVersion() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 设备号；取不到时为空串
     */
    public static String getImei() {
        try {
            TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
