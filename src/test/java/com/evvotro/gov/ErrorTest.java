/*
 * Tests two failure paths. In the first, a request made without the session cookie makes the page
 * show the server's message as a toast, and the WebView keeps its HTML page with no chart call
 * loaded. In the second, login is tried while HTTPS traffic is pointed at a port with no listener:
 * the user gets a network-failure toast, the loading dialog closes and the login screen stays
 * open.
 */
package com.evvotro.gov;

import com.evvotro.gov.bizz.LoginManager;
import com.evvotro.gov.ui.activity.GeneratingCapacityActivity;
import com.evvotro.gov.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ErrorTest extends Host {

    @Test
    public void requestWithoutSessionShowsServerMessage() throws Exception {
        signIn(ADMIN, ADMIN_PWD);
        // Removing the cookie after sign-in makes the page's next request go out without a
        // session.
        LoginManager.getInstance().removeCookie();
        GeneratingCapacityActivity page = open(GeneratingCapacityActivity.class);
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("file:///android_asset/echart/bar_1_chart.html", chart(shown(page)));
    }

    @Test
    public void serverDownClosesLoadingAndTellsTheUser() throws Exception {
        String port = System.getProperty("https.proxyPort");
        // Port 0 lets the OS choose a free port. Closing the socket when this block ends leaves
        // nothing listening there, so connections through that proxy port fail.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(free.getLocalPort()));
        }
        try {
            LoginActivity login = startLogin();
            type(login, R.id.edt_username, ADMIN);
            type(login, R.id.edt_password, ADMIN_PWD);
            tap(login, R.id.btn_login);
            waitFor(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(login.isFinishing());
        } finally {
            // Restores the proxy port so later tests reach the server again.
            System.setProperty("https.proxyPort", port);
        }
    }
}
