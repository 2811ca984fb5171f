/*
 * Robolectric tests of BusinessElectricityActivity's area tab and industry tab. Each test signs in
 * as the admin, opens the page and waits until the WebView has been sent a createChart call. It
 * then checks the right-hand table two ways: against itself, since each total must equal its
 * bands, and against the chart's series. Next it changes the selectors, presses the confirm button
 * and waits for a different chart. The shared helpers tap views, pick list entries and run the
 * main looper.
 */
package com.evvotro.gov;

import android.view.View;
import android.widget.DatePicker;

import com.evvotro.gov.ui.activity.BusinessElectricityActivity;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class ElectricityTest extends Host {

    /** 总电量 is the sum of the 尖, 峰, 平 and 谷 columns. */
    private static void assertTotals(View tab) {
        // Row 0 is the header. In each later row, cell 0 is the total and cells 1 to 4 are the
        // bands.
        List<List<String>> rows = table(tab, R.id.tbl_right);
        assertEquals(List.of("总电量", "尖电量", "峰电量", "平电量", "谷电量"), rows.get(0));
        for (List<String> row : rows.subList(1, rows.size())) {
            double sum = 0;
            // Example: the row ["10","1","2","3","4"] sums to 10, which matches its total within
            // 0.01.
            for (String cell : row.subList(1, 5)) {
                sum += Double.parseDouble(cell);
            }
            assertEquals(sum, Double.parseDouble(row.get(0)), 0.01);
        }
    }

    /** Each band's column holds the series that the chart draws under that band's name. */
    private static void assertBandsAsCharted(View tab, String chart) {
        // Splitting on "],[" (spaces allowed) makes series[0] the label array, still carrying the
        // call prefix, and series 1 to 4 the band arrays. Only the last band keeps the closing
        // "]);", which the next lines strip.
        String[] series = chart.split("\\],\\s*\\[");
        List<List<String>> rows = table(tab, R.id.tbl_right);
        // The band number is both the series index and the table column, so the chart's series
        // order must match the column order 尖, 峰, 平, 谷.
        for (int band = 1; band <= 4; band++) {
            // String.split drops trailing empty strings, so a trailing comma adds no value.
            // values[i - 1] belongs to table row i, because table row 0 is the header.
            String[] values = series[band].replace("]);", "").split(",");
            for (int i = 1; i < rows.size(); i++) {
                assertEquals(Double.parseDouble(values[i - 1]), Double.parseDouble(rows.get(i).get(band)), 0.001);
            }
        }
    }

    @Test
    public void areaElectricityPerBandForYearAndMonth() throws Exception {
        signIn(ADMIN, ADMIN_PWD);
        View tab = shown(open(BusinessElectricityActivity.class));
        String year = awaitChart(tab, null);
        assertTrue(year, year.startsWith("javascript:createChart(['东城区','西山县','南湖县','北岭县',],["));
        // Five pieces on "]," are the area labels plus four band arrays.
        assertEquals(5, year.split("],").length);
        assertEquals(5, table(tab, R.id.tbl_left).size());
        assertTotals(tab);
        assertBandsAsCharted(tab, year);

        tab.findViewById(R.id.layout_cycle).performClick();
        pick(tab, R.id.lv_report_circle, 1);
        ((DatePicker) tab.findViewById(R.id.datePicker)).updateDate(2025, 2, 1);
        assertEquals("2025-3", text(tab, R.id.txt_date));
        tab.findViewById(R.id.txt_ok).performClick();
        // Passing the old chart makes the wait last until a new createChart call arrives.
        assertNotEquals(year, awaitChart(tab, year));
        assertTotals(tab);
        // After a restart from saved state, exactly one fragment may be visible.
        assertEquals(1, shownAfterRestart());
    }

    @Test
    public void industryElectricityOfTheChosenArea() throws Exception {
        signIn(ADMIN, ADMIN_PWD);
        BusinessElectricityActivity page = open(BusinessElectricityActivity.class);
        // The idle runs the tab's fragment change before shown() looks for the visible fragment.
        page.findViewById(R.id.electricityIndustryTab).performClick();
        idle();
        View tab = shown(page);
        String first = awaitChart(tab, null);
        assertTrue(first, first.startsWith("javascript:createChart(['冶金','化工','纺织','建材',],["));
        assertEquals("东城区", text(tab, R.id.tv_area));
        assertEquals(List.of("行业"), table(tab, R.id.tbl_left).get(0));
        assertTotals(tab);
        assertBandsAsCharted(tab, first);

        tab.findViewById(R.id.layout_area).performClick();
        // Position 1 is the second area, the same one the area chart lists second.
        pick(tab, R.id.lv_area, 1);
        assertEquals("西山县", text(tab, R.id.tv_area));
        // tap() idles the looper, and the area list must be visible again after the pick closed
        // it.
        tap(tab, R.id.layout_area);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.lv_area).getVisibility());
        tab.findViewById(R.id.layout_cycle).performClick();
        pick(tab, R.id.lv_report_circle, 1);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. The end time defaults to the current month,
        // unpadded.
        assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1), text(tab, R.id.endTime));
        tab.findViewById(R.id.txt_ok).performClick();
        assertNotEquals(first, awaitChart(tab, first));
        assertTotals(tab);

        // after 确定, and after one selector has closed another, one tap opens a list
        tap(tab, R.id.layout_area);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.lv_area).getVisibility());
        tap(tab, R.id.layout_cycle);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.lv_report_circle).getVisibility());
        tap(tab, R.id.layout_area);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.lv_area).getVisibility());
    }
}
