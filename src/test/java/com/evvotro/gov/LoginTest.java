/*
 * Exercises the login screen under Robolectric: the launcher opens it with the stored remember
 * choice, valid credentials store a session and lead to the index page, the phone-state permission
 * is asked for before any request, empty fields and a wrong password keep the user on the page,
 * the remember box saves and later drops the password, and demo login stores the demo user. The
 * tests drive the screen through Host's helpers and read the outcome from the LoginManager
 * singleton and the default preferences that PreferenceUtils wraps.
 */
package com.evvotro.gov;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evvotro.gov.bizz.LoginManager;
import com.evvotro.gov.ui.BaseApplication;
import com.evvotro.gov.ui.activity.IndexActivity;
import com.evvotro.gov.ui.activity.LoginActivity;
import com.taigu.framework.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends Host {

    @Test
    public void launcherShowsLoginWithStoredRememberState() throws Exception {
        // The flag is written before the activity is built, so the screen can pick it up as it
        // starts.
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "isRemember", true);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.evvotro.gov");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // A non-null mContext shows the manifest's Application has started before any activity is
        // created.
        assertNotNull(BaseApplication.mContext);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // The remembered state shows as the box being selected, with the label turned green, not
        // as a checked state.
        assertTrue(login.findViewById(R.id.cbx_remember).isSelected());
        assertEquals(Color.parseColor("#FF87BC5C"), ((TextView) login.findViewById(R.id.txt_remember)).getCurrentTextColor());
        assertNotNull(login.findViewById(R.id.edt_username));
        assertNotNull(login.findViewById(R.id.edt_password));
    }

    @Test
    public void logInStoresSessionAndOpensIndex() throws Exception {
        IndexActivity index = signIn(ADMIN, ADMIN_PWD);
        assertNotNull(index);
        assertTrue(LoginManager.getInstance().getCookie().startsWith("userkey="));
        assertEquals("系统管理员", LoginManager.getInstance().getUserInfo().getUser().getRealName());
        assertEquals(ADMIN, LoginManager.getInstance().getUserName());
        // isYLevel is false for ADMIN.
        assertFalse(LoginManager.getInstance().isYLevel());
    }

    @Test
    public void loginAsksForPhoneStateFirst() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_username, ADMIN);
        type(login, R.id.edt_password, ADMIN_PWD);
        tap(login, R.id.btn_login);
        // The tap only requests READ_PHONE_STATE; no login has gone out yet, so the cookie is
        // still empty.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("", LoginManager.getInstance().getCookie());

        grantPhoneState();
        // Robolectric grants the permission but does not call back on its own, so the test
        // delivers the result itself with request code 1.
        login.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The page finishes only after the server accepts the login, so the test waits for that
        // before checking the next activity.
        waitFor(login::isFinishing);
        assertEquals(IndexActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAndRefusedPasswordStayOnLogin() throws Exception {
        LoginActivity login = startLogin();
        // With both fields empty, the username check runs first; the password message appears only
        // once a username is typed.
        tap(login, R.id.btn_login);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edt_username, ADMIN);
        tap(login, R.id.btn_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edt_password, "wrong");
        tap(login, R.id.btn_login);
        // The refusal comes from the server, so the toast appears later and is polled for.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog of the attempt has been dismissed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        // A refused login leaves no user name and no cookie behind.
        assertEquals("", LoginManager.getInstance().getUserName());
        assertEquals("", LoginManager.getInstance().getCookie());
    }

    @Test
    public void rememberedPasswordFillsBothFieldsNextTime() throws Exception {
        LoginActivity login = startLogin();
        tapRemember(login);
        assertTrue(login.findViewById(R.id.cbx_remember).isSelected());
        type(login, R.id.edt_username, ADMIN);
        type(login, R.id.edt_password, ADMIN_PWD);
        tap(login, R.id.btn_login);
        waitFor(login::isFinishing);

        LoginActivity again = startLogin();
        assertTrue(again.findViewById(R.id.cbx_remember).isSelected());
        assertEquals(ADMIN, ((TextView) again.findViewById(R.id.edt_username)).getText().toString());
        assertEquals(ADMIN_PWD, ((TextView) again.findViewById(R.id.edt_password)).getText().toString());

        // The second tap clears the box. After that login the stored password is removed, and the
        // third start shows an unticked box and an empty password.
        tapRemember(again);
        tap(again, R.id.btn_login);
        waitFor(again::isFinishing);
        assertEquals(null, PreferenceUtils.getString(again, "password", null));
        LoginActivity third = startLogin();
        assertFalse(third.findViewById(R.id.cbx_remember).isSelected());
        assertEquals("", ((TextView) third.findViewById(R.id.edt_password)).getText().toString());
    }

    /**
     * The click goes to the checkbox's parent view; the tests assert that this flips the box's
     * selected state.
     */
    private static void tapRemember(LoginActivity login) {
        ((View) login.findViewById(R.id.cbx_remember).getParent()).performClick();
    }

    @Test
    public void demoLoginStoresDemoUser() throws Exception {
        LoginActivity login = startLogin();
        tap(login, R.id.btn_exp_login);
        waitFor(login::isFinishing);
        // Demo login sets isExpLogin, the user name "demo" and the stored realname, then leads to
        // an IndexActivity.
        assertTrue(PreferenceUtils.getBoolean(login, "isExpLogin", false));
        assertEquals("demo", LoginManager.getInstance().getUserName());
        assertEquals("演示用户", PreferenceUtils.getString(login, "realname", ""));
        assertTrue(follow(login) instanceof IndexActivity);
    }
}
