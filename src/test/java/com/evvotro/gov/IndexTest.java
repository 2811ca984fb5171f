/*
 * Tests IndexActivity and the screens it opens, each test signing in through the login screen
 * first. Home checks compare the chart and counters with one another for the admin's stacked bar
 * and the county user's pie. Other tests cover the update dialog against the app's reported
 * version, tab switching with colours, icons, restart and double-back exit, and news paging,
 * refresh, detail and pushed-message insertion. The rest cover the push alias log, the settings
 * toggle with help and about, and confirmed logout. Activities started from index are brought up
 * with follow(), and after a restart the live page is taken from the shared controller.
 */
package com.evvotro.gov;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.evvotro.gov.bizz.LoginManager;
import com.evvotro.gov.model.NewsModel;
import com.evvotro.gov.ui.activity.AboutActivity;
import com.evvotro.gov.ui.activity.HelpActivity;
import com.evvotro.gov.ui.activity.IndexActivity;
import com.evvotro.gov.ui.activity.NewsDetailActivity;
import com.evvotro.gov.ui.activity.SettingsFragment;
import com.evvotro.gov.ui.fragment.AppsFragment;
import com.evvotro.gov.ui.fragment.HomeFragment;
import com.evvotro.gov.ui.fragment.NewsFragment;
import com.google.gson.Gson;
import com.taigu.framework.utils.PreferenceUtils;
import com.taigu.framework.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IndexTest extends Host {

    /**
     * Looks the id up under the activity's decor view by way of the View overload.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Returns the first fragment that is not hidden, in fragment-manager order, or null if every
     * one is hidden.
     */
    private static Fragment shownFragment(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void homeShowsStackedBarWithOneRowPerArea() throws Exception {
        IndexActivity index = signIn(ADMIN, ADMIN_PWD);
        String chart = awaitChart(index.getWindow().getDecorView(), null);
        // Unlike the electricity page, the home chart quotes its area labels with double quotes.
        assertTrue(chart.startsWith("javascript:createChart([\"东城区\",\"西山县\",\"南湖县\",\"北岭县\",],["));
        // Waits until both fields are filled so that the parsing below never meets an empty
        // string.
        waitFor(() -> !text(index, R.id.txt_idustry_num).isEmpty() && !text(index, R.id.txt_realtime_Load).isEmpty());
        assertTrue(Double.parseDouble(text(index, R.id.txt_realtime_Load)) > 0);
        int total = Integer.parseInt(text(index, R.id.txt_monitor_sum));
        int offline = Integer.parseInt(text(index, R.id.txt_error_sum));
        // The industry count is split into monitored and offline. Example: 8 monitored plus 2
        // offline must show 10.
        assertEquals(Integer.parseInt(text(index, R.id.txt_idustry_num)), total + offline);
        int normal = Integer.parseInt(text(index, R.id.txt_normal_sum));
        int cutBack = Integer.parseInt(text(index, R.id.txt_cutback_sum));
        int stopped = Integer.parseInt(text(index, R.id.txt_stop_sum));
        // The same total is split a second way, into normal, cut-back and stopped.
        assertEquals(total + offline, normal + cutBack + stopped);
    }

    @Test
    public void homeShowsPieOfOwnAreaForCountyUser() throws Exception {
        IndexActivity index = signIn(COUNTY, COUNTY_PWD);
        String chart = awaitChart(index.getWindow().getDecorView(), null);
        String normal = text(index, R.id.txt_normal_sum);
        // The pie's three values must be the counters that the page shows, in the order 正常, 减产,
        // 停产.
        assertTrue(chart, chart.startsWith("javascript:createChart([{value:" + normal + ", name:'正常'},{value:"
                + text(index, R.id.txt_cutback_sum) + ", name:'减产'},{value:" + text(index, R.id.txt_stop_sum)
                + ", name:'停产'},],[{name:'正常'"));
    }

    /** The update dialog, once it is shown. */
    private static AlertDialog updateDialog() {
        // The latest alert dialog may be some other dialog, so this only accepts one that is
        // showing and whose title starts with the update prefix. String.valueOf turns a null title
        // into "null", which fails the prefix test.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && String.valueOf(shadowOf(dialog).getTitle()).startsWith("发现新版本")
                ? dialog : null;
    }

    private static IndexActivity signInWithVersion(String version) throws Exception {
        // Sets the versionName that the package manager reports for the app before the sign-in
        // starts the version check.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.evvotro.gov").versionName = version;
        return signIn(ADMIN, ADMIN_PWD);
    }

    @Test
    public void updateDialogFollowsServerVersion() throws Exception {
        // Version 1.9 is offered 1.10. This only holds if the parts are compared as numbers,
        // because as plain strings "1.10" sorts before "1.9".
        signInWithVersion("1.9");
        waitFor(() -> updateDialog() != null);
        assertEquals("发现新版本 1.10", shadowOf(updateDialog()).getTitle().toString());
        // An older minor version gets a cancelable dialog that has a negative button.
        assertTrue(shadowOf(updateDialog()).isCancelable());
        assertTrue(updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        // Dismissing the dialog matters: updateDialog() skips dialogs that are not showing, so the
        // next wait must see a new one.
        updateDialog().dismiss();

        signInWithVersion("0.9");
        waitFor(() -> updateDialog() != null);
        // With 0.9 the dialog can't be cancelled and shows no negative button.
        assertFalse(shadowOf(updateDialog()).isCancelable());
        assertFalse(updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        updateDialog().dismiss();

        IndexActivity index = signInWithVersion("1.10");
        // Waiting for the chart gives the page time to handle its replies before the test asserts
        // that no dialog has appeared.
        awaitChart(index.getWindow().getDecorView(), null);
        assertNull(updateDialog());
    }

    @Test
    public void tabsShowTheirFragmentsAndBackTwiceExits() throws Exception {
        IndexActivity index = signIn(ADMIN, ADMIN_PWD);
        // Resolved colour ints, compared with each tab label's current text colour.
        int primary = index.getResources().getColor(R.color.colorPrimary);
        int plain = index.getResources().getColor(R.color.fragTabColor);
        assertTrue(shownFragment(index) instanceof HomeFragment);

        tap(index, R.id.appsTab);
        assertTrue(shownFragment(index) instanceof AppsFragment);
        assertEquals(primary, ((TextView) index.findViewById(R.id.appsText)).getCurrentTextColor());
        assertEquals(plain, ((TextView) index.findViewById(R.id.homeText)).getCurrentTextColor());
        // The selected tab's icon must come from its pressed-state mipmap.
        assertEquals(R.mipmap.tab_icon_application_p, shadowOf(((android.widget.ImageView) index.findViewById(R.id.appsIv)).getDrawable()).getCreatedFromResId());

        tap(index, R.id.messageTab);
        assertTrue(shownFragment(index) instanceof NewsFragment);
        assertEquals(primary, ((TextView) index.findViewById(R.id.messageText)).getCurrentTextColor());
        assertEquals(plain, ((TextView) index.findViewById(R.id.appsText)).getCurrentTextColor());
        assertEquals(R.mipmap.tab_icon_notice_p, shadowOf(((android.widget.ImageView) index.findViewById(R.id.messageIv)).getDrawable()).getCreatedFromResId());

        tap(index, R.id.hotTab);
        assertTrue(shownFragment(index) instanceof SettingsFragment);
        assertEquals(plain, ((TextView) index.findViewById(R.id.messageText)).getCurrentTextColor());
        tap(index, R.id.homeTab);
        assertTrue(shownFragment(index) instanceof HomeFragment);

        assertEquals(1, shownAfterRestart());
        // The restart replaced the activity, so the live page comes from the shared controller and
        // the old reference is no longer used.
        index = (IndexActivity) controller.get();
        // The first back press only shows a toast. The second back press finishes the activity.
        index.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(index.isFinishing());
        index.onBackPressed();
        assertTrue(index.isFinishing());
    }

    @Test
    public void newsListLoadsPagesRefreshesAndOpensDetail() throws Exception {
        IndexActivity index = signIn(ADMIN, ADMIN_PWD);
        tap(index, R.id.messageTab);
        PullToRefreshListView refresh = (PullToRefreshListView) index.findViewById(R.id.list_news);
        // The inner ListView is the last child of the pull-to-refresh view.
        ListView list = (ListView) refresh.getChildAt(refresh.getChildCount() - 1);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 10);
        // Selecting the last row triggers loading the next page, which brings the count from 10 to
        // 20.
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor(() -> list.getAdapter().getCount() == 20);
        Set<String> ids = new HashSet<>();
        // Starting from "9999" makes the first comparison pass for a date-time string such as
        // "2026-...". Every later time must then be strictly earlier than the one before, so the
        // items are in descending order with no equal times.
        String previous = "9999";
        for (int i = 0; i < 20; i++) {
            NewsModel news = (NewsModel) list.getAdapter().getItem(i);
            ids.add(news.getMsgId());
            assertTrue(news.getCreateTime().compareTo(previous) < 0);
            previous = news.getCreateTime();
        }
        // Twenty distinct ids means the two pages don't overlap.
        assertEquals(20, ids.size());

        refresh.setRefreshing(true);
        ((NewsFragment) shownFragment(index)).onRefresh(refresh);
        // the list lays out again (its pull header moves it) before the first page is back
        list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom());
        waitFor(() -> !refresh.isRefreshing());
        // A refresh replaces the list with the first page alone.
        assertEquals(10, list.getAdapter().getCount());

        NewsModel first = (NewsModel) list.getAdapter().getItem(0);
        // Clicking row 0 starts the detail activity, which follow() then builds from the recorded
        // intent.
        list.performItemClick(list.getChildAt(0), 0, 0);
        NewsDetailActivity detail = (NewsDetailActivity) follow(index);
        assertEquals(first.getUrl(), shadowOf((android.webkit.WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(findText(detail.getWindow().getDecorView(), "动态详情") != null);
        // The title bar's 返回 text finishes the detail activity.
        findText(detail.getWindow().getDecorView(), "返回").performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void pushedMessageIsInsertedOnceAndSelectsTabTwo() throws Exception {
        IndexActivity index = signIn(ADMIN, ADMIN_PWD);
        tap(index, R.id.messageTab);
        // In this test the list is taken as child 1 of the pull-to-refresh view.
        ListView list = (ListView) ((PullToRefreshListView) index.findViewById(R.id.list_news)).getChildAt(1);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);

        // Gson's fromJson(String) reads leniently, so the unquoted keys and single quotes parse.
        NewsModel pushed = new Gson().fromJson("{msgId:'2001',title:'停电检修通知',url:'https://m.gridservice.example/news/2001.html',"
                + "createTime:'2026-12-01 08:00:00'}", NewsModel.class);
        Intent intent = new Intent(index, IndexActivity.class).putExtra("newsModel", pushed);
        controller.newIntent(intent);
        // The same intent is delivered twice, yet the count only goes from 10 to 11, so a repeated
        // msgId is not inserted again.
        controller.newIntent(intent);
        idle();
        assertEquals(11, list.getAdapter().getCount());
        // The pushed item goes to the top of the list.
        assertEquals("2001", ((NewsModel) list.getAdapter().getItem(0)).getMsgId());
        assertTrue(shownFragment(index) instanceof SettingsFragment);
    }

    @Test
    public void pushAliasIsTheSignedInUser() throws Exception {
        signIn(COUNTY, COUNTY_PWD);
        boolean found = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPush")) {
            // The |= keeps found true once any log entry for the push tag matches.
            found |= item.msg.equals("alias set: " + COUNTY);
        }
        assertTrue(found);
    }

    @Test
    public void settingsShowUserFlipPushAndOpenHelpAndAbout() throws Exception {
        IndexActivity index = signIn(ADMIN, ADMIN_PWD);
        tap(index, R.id.hotTab);
        assertEquals(ADMIN, text(index, R.id.tv_username));
        // Push is on by default, shown by the checked toggle background.
        assertEquals(R.mipmap.toggle_btn_checked, shadowOf(index.findViewById(R.id.img_msgpush).getBackground()).getCreatedFromResId());
        tap(index, R.id.rlt_message);
        assertEquals(R.mipmap.toggle_btn_unchecked, shadowOf(index.findViewById(R.id.img_msgpush).getBackground()).getCreatedFromResId());
        // The default of true means only a stored false can make this assertion pass.
        assertFalse(PreferenceUtils.getBoolean(index, "isMsgPush", true));

        tap(index, R.id.rlt_help);
        Activity help = follow(index);
        assertTrue(help instanceof HelpActivity);
        assertTrue(findText(help.getWindow().getDecorView(), "帮助与反馈") != null);
        findText(help.getWindow().getDecorView(), "返回").performClick();
        assertTrue(help.isFinishing());

        tap(index, R.id.rlt_about);
        Activity about = follow(index);
        assertTrue(about instanceof AboutActivity);
        assertTrue(findText(about.getWindow().getDecorView(), "关于") != null);
        findText(about.getWindow().getDecorView(), "返回").performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void logOutRemovesCookieOnlyWhenConfirmed() throws Exception {
        IndexActivity index = signIn(ADMIN, ADMIN_PWD);
        tap(index, R.id.hotTab);
        tap(index, R.id.btn_log_out);
        // Cancelling must leave both the session cookie and the page in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(index.isFinishing());
        assertTrue(LoginManager.getInstance().getCookie().startsWith("userkey="));

        tap(index, R.id.btn_log_out);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming empties the cookie and finishes the index with RESULT_OK.
        assertEquals("", LoginManager.getInstance().getCookie());
        assertTrue(index.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(index).getResultCode());
    }
}
