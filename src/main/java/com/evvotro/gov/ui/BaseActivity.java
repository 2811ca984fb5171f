/*
 * Base for pages. onCreate sets the layout the subclass names and only then calls initView, so
 * views exist before initView looks them up. A page is on the event bus only while resumed, and
 * there a posted VolleyError closes the loading dialog and shows a network toast. One
 * non-cancelable progress dialog is created lazily and reused.
 */
package com.evvotro.gov.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.taigu.framework.eventbus.BusProvider;
import com.taigu.framework.utils.ToastUtils;
import com.taigu.framework.volley.VolleyError;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 页面基类：加载布局，加载对话框，提示网络请求的错误
 */
public abstract class BaseActivity extends FragmentActivity {

    protected Context mContext;

    private ProgressDialog mLoadingDialog;

    /**
     * 页面布局
     */
    public abstract int onCreateResource();

    /**
     * 布局加载后初始化控件
     */
    public abstract void initView(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(onCreateResource());
        initView(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so errors posted while the page is in the
        // background are not shown by it.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    public void showLoadingDialog(String message) {
        // Created on first use and reused, so repeated calls change one dialog's message rather
        // than stacking dialogs.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.setMessage(message);
        mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 网络请求失败：关闭加载对话框并提示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyError error) {
        dismissLoadingDialog();
        ToastUtils.showToast(this, "网络连接失败，请稍后重试");
    }
}
