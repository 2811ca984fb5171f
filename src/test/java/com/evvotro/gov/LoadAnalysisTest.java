/*
 * Tests both tabs of LoadAnalysisActivity. The distribution tab is started in the manifest's
 * portrait orientation and the features tab in landscape. openIn() rebuilds the page in a given
 * orientation, as Android does when the requested orientation changes, and stores it in the shared
 * controller used by shownAfterRestart(). Chart calls are checked by counting the elements of the
 * call's arrays, and the input checks by the toasts they raise.
 */
package com.evvotro.gov;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.evvotro.gov.ui.activity.LoadAnalysisActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoadAnalysisTest extends Host {

    private static int count(String chart, int argument) {
        // Drops the call prefix, splits on "]," and takes the argument-th array, whose first piece
        // still begins with "[".
        String array = chart.substring("javascript:createChart(".length()).split("],")[argument];
        // Example: "['a','b','c'," splits into three pieces, and the trailing comma means nothing
        // is subtracted, giving 3.
        return array.split(",").length - (array.endsWith(",") ? 0 : 1);
    }

    /** Starts the page in the given orientation, as Android starts or restarts it. */
    private static LoadAnalysisActivity openIn(int orientation) {
        controller = Robolectric.buildActivity(LoadAnalysisActivity.class);
        // The orientation is set before setup() runs the lifecycle, so the activity starts already
        // in that orientation.
        controller.get().setRequestedOrientation(orientation);
        controller.setup();
        idle();
        return (LoadAnalysisActivity) controller.get();
    }

    /** The orientation that the manifest declares. */
    private static int declared() throws Exception {
        // Reads screenOrientation from the manifest entry for this activity.
        return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), LoadAnalysisActivity.class), 0).screenOrientation;
    }

    @Test
    public void distributionDrawsTheIntervalsAsked() throws Exception {
        signIn(ADMIN, ADMIN_PWD);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, declared());
        LoadAnalysisActivity page = openIn(declared());
        View tab = shown(page);
        String first = awaitChart(tab, null);
        // By default the distribution has 20 intervals.
        assertEquals(20, count(first, 0));
        assertEquals("东城区", text(tab, R.id.tv_area));

        ((TextView) tab.findViewById(R.id.et_moiety)).setText("10");
        tab.findViewById(R.id.layout_area).performClick();
        pick(tab, R.id.lv_area, 1);
        assertEquals("西山县", text(tab, R.id.tv_area));
        tap(tab, R.id.layout_area);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.lv_area).getVisibility());
        tab.findViewById(R.id.txt_ok).performClick();
        // The count of 10 was typed before confirming, so the new chart must have 10 intervals.
        // Its call must also end with a percent label.
        String second = awaitChart(tab, first);
        assertEquals(10, count(second, 0));
        assertTrue(second, second.endsWith("%');"));
    }

    @Test
    public void distributionRefusesBadCountAndDates() throws Exception {
        signIn(ADMIN, ADMIN_PWD);
        View tab = shown(openIn(declared()));
        String first = awaitChart(tab, null);
        TextView moiety = (TextView) tab.findViewById(R.id.et_moiety);

        moiety.setText("");
        tab.findViewById(R.id.txt_ok).performClick();
        // An empty count is refused with its own message, before the range check.
        assertEquals("请输入区间等份", ShadowToast.getTextOfLatestToast());
        moiety.setText("9");
        tab.findViewById(R.id.txt_ok).performClick();
        // The values 9, 101 and the non-integer 10.5 are each refused with the range message, so
        // the count must be a whole number within 10 to 100.
        assertEquals("区间等份为10-100", ShadowToast.getTextOfLatestToast());
        moiety.setText("101");
        tab.findViewById(R.id.txt_ok).performClick();
        assertEquals("区间等份为10-100", ShadowToast.getTextOfLatestToast());
        moiety.setText("10.5");
        tab.findViewById(R.id.txt_ok).performClick();
        assertEquals("区间等份为10-100", ShadowToast.getTextOfLatestToast());

        moiety.setText("10");
        tab.findViewById(R.id.layout_startTime).performClick();
        ((DatePicker) tab.findViewById(R.id.datePicker)).updateDate(2099, 0, 1);
        // Month 0 is January, shown as "2099-1-1".
        assertEquals("2099-1-1", text(tab, R.id.tv_startTime));
        tab.findViewById(R.id.txt_ok).performClick();
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        // waitFor with an always-true condition idles the looper once (50 ms), giving any reply a
        // chance to land before the chart is checked as unchanged.
        waitFor(() -> true);
        assertEquals(first, chart(tab));
    }

    @Test
    public void featuresDrawKLinesForTheChosenMonths() throws Exception {
        signIn(ADMIN, ADMIN_PWD);
        LoadAnalysisActivity page = openIn(declared());
        page.findViewById(R.id.loadCharacteristicsTab).performClick();
        // Opening the features tab requests landscape, and the next line restarts the page in it,
        // as Android would.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        View tab = shown(openIn(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
        String first = awaitChart(tab, null);
        int oneMonth = count(first, 0);
        assertTrue(oneMonth >= 28 && oneMonth <= 31);
        // The chart has three more "],[" pieces than days. Example: a 30-day month gives 33.
        assertEquals(oneMonth, first.split("\\],\\[").length - 3);

        tab.findViewById(R.id.layout_interval).performClick();
        pick(tab, R.id.lv_interval, 2);
        // Interval position 2 is "3个月".
        assertEquals("3个月", text(tab, R.id.tv_interval));
        tab.findViewById(R.id.layout_date).performClick();
        pick(tab, R.id.lv_date, 2);
        assertEquals("晚峰", text(tab, R.id.tv_date));
        tab.findViewById(R.id.txt_ok).performClick();
        int threeMonths = count(awaitChart(tab, first), 0);
        // Three months cover 89 to 92 days.
        assertTrue(threeMonths >= 89 && threeMonths <= 92);
        assertEquals(1, shownAfterRestart());
    }

    @Test
    public void countyUserQueriesOwnArea() throws Exception {
        signIn(COUNTY, COUNTY_PWD);
        View distribution = shown(openIn(declared()));
        String first = awaitChart(distribution, null);
        ((TextView) distribution.findViewById(R.id.et_moiety)).setText("10");
        // tap() idles the looper, so the county user's query goes out for that user's own area.
        tap(distribution, R.id.txt_ok);
        assertEquals(10, count(awaitChart(distribution, first), 0));

        // A fresh page started in landscape is driven through the interval selector, as in the
        // features test.
        View features = shown(openIn(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
        first = awaitChart(features, null);
        tap(features, R.id.layout_interval);
        pick(features, R.id.lv_interval, 2);
        tap(features, R.id.txt_ok);
        assertTrue(count(awaitChart(features, first), 0) >= 89);
    }
}
