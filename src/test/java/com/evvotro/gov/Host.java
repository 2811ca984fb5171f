package com.evvotro.gov;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvotro.gov.ui.activity.IndexActivity;
import com.evvotro.gov.ui.activity.LoginActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric as the app's host, against the server stand-in that surefire starts: start a screen,
 * type, tap, and idle the main looper until the reply lands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public abstract class Host {

    static final String ADMIN = "admin";
    static final String ADMIN_PWD = "admin123";
    static final String COUNTY = "xishan";
    static final String COUNTY_PWD = "xs123456";

    /** Runs the main looper (and its clock) in small steps until done, as a user waits. */
    /** The controller of the activity that follow() started last. */
    static ActivityController<? extends Activity> controller;

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.call()) {
                return;
            }
            Thread.sleep(30);
        }
        fail("timed out");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void grantPhoneState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    static LoginActivity startLogin() {
        grantPhoneState();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void tap(Activity activity, int id) {
        tap(activity.getWindow().getDecorView(), id);
    }

    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Logs in through the login screen and opens the page that it starts. */
    static IndexActivity signIn(String user, String password) throws Exception {
        final LoginActivity login = startLogin();
        type(login, R.id.edt_username, user);
        type(login, R.id.edt_password, password);
        tap(login, R.id.btn_login);
        waitFor(login::isFinishing);
        return (IndexActivity) follow(login);
    }

    /** Starts the activity that the given one asked for, as Android would. */
    static Activity follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** The first visible view under root that shows exactly this text. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts a page of the signed-in app. */
    static <T extends Activity> T open(Class<T> type) {
        controller = Robolectric.buildActivity(type).setup();
        idle();
        return type.cast(controller.get());
    }

    /** The view of the fragment that the page shows now. */
    static View shown(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                return fragment.getView();
            }
        }
        return null;
    }

    /**
     * Restarts the page from its saved state, as Android does after a rotation (the orientation that
     * it asked for stays), and counts the fragments that it shows.
     */
    static int shownAfterRestart() {
        Activity old = controller.get();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved).pause().stop().destroy();
        controller = Robolectric.buildActivity(old.getClass(), old.getIntent());
        controller.get().setRequestedOrientation(old.getRequestedOrientation());
        controller.setup(saved);
        idle();
        int shown = 0;
        for (Fragment fragment : ((FragmentActivity) controller.get()).getSupportFragmentManager().getFragments()) {
            shown += fragment.isHidden() ? 0 : 1;
        }
        return shown;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks an entry of a drop-down list. */
    static void pick(View root, int listId, int position) {
        ListView list = (ListView) root.findViewById(listId);
        list.performItemClick(null, position, position);
        idle();
    }

    /** A table's rows, each as its cells' texts. */
    static List<List<String>> table(View root, int id) {
        List<List<String>> rows = new ArrayList<>();
        ViewGroup table = (ViewGroup) root.findViewById(id);
        for (int i = 0; i < table.getChildCount(); i++) {
            List<String> cells = new ArrayList<>();
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                cells.add(((TextView) row.getChildAt(j)).getText().toString());
            }
            rows.add(cells);
        }
        return rows;
    }

    static String chart(View root) {
        String url = shadowOf((WebView) root.findViewById(R.id.webView)).getLastLoadedUrl();
        return url == null ? "" : url;
    }

    /** Waits for a createChart call other than the one shown before, and returns it. */
    static String awaitChart(final View root, final String before) throws Exception {
        waitFor(() -> chart(root).startsWith("javascript:createChart") && !chart(root).equals(before));
        return chart(root);
    }
}
