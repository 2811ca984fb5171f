/*
 * Signs a user in, either with a name and password or with an experience login that sends the
 * device IMEI and app version; both paths go through LoginManager. On Android 6.0 and later, each
 * button first makes sure READ_PHONE_STATE is granted. Request code 1 marks normal login and code
 * 2 marks experience login, so onRequestPermissionsResult can resume the right path once the user
 * grants it. Preferences carry state between launches: "isRemember", "username" and "password"
 * prefill the form in initView. The login callbacks write these back before opening IndexActivity
 * and finishing this screen.
 */
package com.evvotro.gov.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotro.gov.R;
import com.evvotro.gov.bizz.LoginManager;
import com.evvotro.gov.response.LoginResonse;
import com.evvotro.gov.ui.BaseActivity;
import com.evvotro.gov.ui.BaseApplication;
import com.taigu.framework.utils.PreferenceUtils;
import com.taigu.framework.utils.ToastUtils;
import com.taigu.framework.volley.CallBack;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

    //用户名输入框
    private EditText mUserNameEdt;

    //密码输入框
    private EditText mPasswordEdt;

    // 记住密码文字
    private TextView mRememberTxt;

    //记住密码选择框
    private ImageView mRememberCbx;

    @Override
    public int onCreateResource() {
        return R.layout.activity_login;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        // The remember flag defaults to false, so on a first launch the box is unchecked and both
        // fields stay empty.
        boolean isRemember = PreferenceUtils.getBoolean(
                mContext, "isRemember", false);
        mUserNameEdt = (EditText) findViewById(R.id.edt_username);
        mPasswordEdt = (EditText) findViewById(R.id.edt_password);
        mRememberTxt = (TextView) findViewById(R.id.txt_remember);
        mRememberTxt.setTextColor(isRemember ?
                Color.parseColor("#FF87BC5C") : Color.parseColor("#cdcdcd"));

        mRememberCbx = (ImageView) findViewById(R.id.cbx_remember);
        mRememberCbx.setImageResource(
                isRemember ? R.mipmap.icon_ok_login_p : R.mipmap.icon_ok_login_n);
        // The image view's selected state serves as the checkbox value: clickRememberPassword
        // flips it and the login callback reads it.
        mRememberCbx.setSelected(isRemember);

        // 记住了密码时，填入上次登录的用户名和密码
        if (isRemember) {
            mUserNameEdt.setText(PreferenceUtils.getString(mContext, "username", ""));
            mPasswordEdt.setText(PreferenceUtils.getString(mContext, "password", ""));
        }
    }

    /**
     * 监听记住密码多选框按钮事件
     */
    public void clickRememberPassword(View view) {

        // The state is flipped first and read back after, so the style follows the new state.
        // Unchecked becomes checked with green text and the filled icon, and the reverse.
        mRememberCbx.setSelected(!mRememberCbx.isSelected());
        if (mRememberCbx.isSelected()) {
            // 如果选择框为选中状态，显示选中样式
            mRememberTxt.setTextColor(Color.parseColor("#FF87BC5C"));
            mRememberCbx.setImageResource(R.mipmap.icon_ok_login_p);
        } else {
            // 如果选择框为未选中状态
            mRememberTxt.setTextColor(Color.parseColor("#cdcdcd"));
            mRememberCbx.setImageResource(R.mipmap.icon_ok_login_n);
        }
    }

    /**
     * 监听登录按钮的点击事件
     */
    public void clickLogin(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the grant, login waits for onRequestPermissionsResult with code 1. Below API
            // 23 permissions are granted at install, so login runs at once.
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                //请求权限
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            } else {
                login();
            }
        } else {
            login();
        }
    }

    /**
     * 点击体验登陆按钮
     */
    public void clickExpLogin(View view) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Code 2 tells onRequestPermissionsResult to resume with expLogin rather than
                // login.
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
            } else {
                expLogin();
            }
        } else {
            expLogin();
        }
    }

    /**
     * 登录
     */
    private void login() {
        //获取输入框中的用户名和密码
        String username = mUserNameEdt.getText().toString().trim();
        // Both values are trimmed, so a field holding only spaces counts as empty and shows the
        // prompt instead of sending a request.
        String password = mPasswordEdt.getText().toString().trim();

        if (username.isEmpty()) {
            ToastUtils.showToast(getApplicationContext(), "请输入用户名");
        } else if (password.isEmpty()) {
            ToastUtils.showToast(getApplicationContext(), "请输入密码");
        } else {
            // The dialog stays up until callBack calls dismissLoadingDialog, whether or not the
            // login succeeded.
            showLoadingDialog("正在登陆,请稍后...");
            LoginManager.getInstance().login(username, password, callBack);
        }
    }

    /**
     * 体验登录
     */
    private void expLogin() {
        // No user input is used here; the IMEI and version both come from BaseApplication.
        String imei = BaseApplication.getImei();
        String version = BaseApplication.getVersion();
        LoginManager.getInstance().expLogin(imei, version, callBackExpLogin);
    }

    /**
     * 体验登陆回调
     */
    private final CallBack<LoginResonse> callBackExpLogin = new CallBack<LoginResonse>() {
        @Override
        public void callBack(LoginResonse resonse) {

            dismissLoadingDialog();
            // An experience session keeps no password and clears the remember flag, so the next
            // initView shows the box unchecked and the password field empty.
            PreferenceUtils.putBoolean(mContext, "isExpLogin", true);
            PreferenceUtils.remove(mContext, "password");
            PreferenceUtils.remove(mContext, "isRemember");
            // The login name from the response replaces any user name stored earlier.
            PreferenceUtils.putString(mContext, "username", resonse.getUser().getLoginName());
            PreferenceUtils.putString(mContext, "realname", resonse.getUser().getRealName());
            startActivity(new Intent(mContext, IndexActivity.class));
            finish();
        }
    };

    /**
     * 登录回调
     */
    private final CallBack<LoginResonse> callBack = new CallBack<LoginResonse>() {
        @Override
        public void callBack(LoginResonse resonse) {

            dismissLoadingDialog();
            // 登录失败（密码错误或网络错误）时留在登录页
            if (resonse == null) {
                return;
            }
            // The remember flag and user name are saved on every non-null response. The password
            // is saved only when the box is checked; otherwise any stored password is removed, so
            // it is not prefilled next time.
            PreferenceUtils.putBoolean(mContext, "isRemember", mRememberCbx.isSelected());
            PreferenceUtils.putString(mContext, "username",
                    mUserNameEdt.getText().toString().trim());

            if (mRememberCbx.isSelected()) {
                PreferenceUtils.putString(mContext, "password",
                        mPasswordEdt.getText().toString().trim());
            } else {
                PreferenceUtils.remove(mContext, "password");
            }
            startActivity(new Intent(mContext, IndexActivity.class));
            finish();
        }
    };

    /**
     * 申请权限后，获取的回调结果
     *
     * @param requestCode  请求码，返回请求码
     * @param grantResults 允许，拒绝权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denied request runs neither login path, so the user has to press the button again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) {
                login();
            } else if (requestCode == 2) {
                expLogin();
            }
        }
    }
}
