/*
 * Robolectric tests of the generation capacity pages. For the administrator, each of the three
 * tabs loads a yearly chart and table, then switches to the February 2024 month report and checks
 * the ability column against capacity times 29 days times 24 hours. The new-energy tab also
 * toggles its pv and wp tables. For a county user, the wind and photovoltaic tabs show different
 * plants, and a cycle chosen while a reply is pending does not reshape it.
 */
package com.evvotro.gov;

import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.evvotro.gov.ui.activity.GeneratingCapacityActivity;
import com.evvotro.gov.ui.activity.YGeneratingCapacityActivity;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class CapacityTest extends Host {

    /**
     * Area labels as they appear, quoted, in the chart's JavaScript call, including the trailing
     * comma the page writes.
     */
    private static final String AREAS = "['东城区','西山县','南湖县','北岭县',]";

    /** Chooses the month report, then February 2024 (29 days) on the picker, and queries again. */
    private static String queryFebruary2024(View tab, String before) throws Exception {
        tap(tab, R.id.layout_cycle);
        // Index 1 of the cycle list is the month report, as the txt_cycle assertion then checks.
        pick(tab, R.id.lv_report_circle, 1);
        assertEquals("月报表", text(tab, R.id.txt_cycle));
        ((DatePicker) tab.findViewById(R.id.datePicker)).updateDate(2024, 1, 1);
        // DatePicker months are zero-based, so month 1 is February, shown unpadded as 2024-2.
        assertEquals("2024-2", text(tab, R.id.txt_date));
        tap(tab, R.id.txt_ok);
        return awaitChart(tab, before);
    }

    /** Once the table shows February 2024, 发电能力 is the capacity over its 29 days' hours. */
    private static void awaitFebruaryAbility(View tab) throws Exception {
        // The header row holds 4 fixed columns plus one per day, 33 for February 2024, so reaching
        // that width means the month reply has arrived.
        waitFor(() -> table(tab, R.id.tbl_right).get(0).size() == 4 + 29);
        List<String> row = table(tab, R.id.tbl_right).get(1);
        assertEquals(4 + 29, row.size());
        // Column 1 is capacity and column 2 ability, e.g. a capacity of 10 must show round(10 * 29
        // * 24) = 6960.
        assertEquals(Math.round(Double.parseDouble(row.get(1)) * 29 * 24), Long.parseLong(row.get(2)));
    }

    @Test
    public void generatingCapacityTabsQueryYearAndMonth() throws Exception {
        signIn(ADMIN, ADMIN_PWD);
        GeneratingCapacityActivity page = open(GeneratingCapacityActivity.class);

        View track = shown(page);
        String yearChart = awaitChart(track, null);
        assertTrue(yearChart, yearChart.startsWith("javascript:createChart(" + AREAS + ",["));
        // The first query uses the current year, shown as the date text.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), text(track, R.id.txt_date));
        // Five rows, one header plus one for each of the four areas in AREAS.
        waitFor(() -> table(track, R.id.tbl_right).size() == 5);
        // Year report: four fixed columns plus twelve months.
        assertEquals(4 + 12, table(track, R.id.tbl_right).get(0).size());
        // Row 1 of the left table names the first area, aligned with the right table's rows.
        assertEquals("东城区", table(track, R.id.tbl_left).get(1).get(0));
        queryFebruary2024(track, yearChart);
        awaitFebruaryAbility(track);
        // Index 4 + 28 is the 29th day column, labeled 29日.
        assertEquals("29日", table(track, R.id.tbl_right).get(0).get(4 + 28));

        tap(page, R.id.newEnergyTab);
        View newEnergy = shown(page);
        String stacked = awaitChart(newEnergy, null);
        assertTrue(stacked, stacked.startsWith("javascript:createChart(" + AREAS + ",["));
        // Splitting on "],[" gives three parts, the area array followed by two data arrays.
        assertEquals(3, stacked.split("],\\[").length);
        waitFor(() -> table(newEnergy, R.id.tbl_right).size() > 1);
        List<String> pv = table(newEnergy, R.id.tbl_right).get(1);
        assertEquals(4 + 12, pv.size());
        assertTrue(pv.get(0), pv.get(0).matches("\\d+"));
        tap(newEnergy, R.id.txt_wp);
        // Switching to wp shows a different row of the same width, and switching back restores the
        // pv row at once.
        assertNotEquals(pv, table(newEnergy, R.id.tbl_right).get(1));
        assertEquals(4 + 12, table(newEnergy, R.id.tbl_right).get(1).size());
        tap(newEnergy, R.id.txt_pv);
        assertEquals(pv, table(newEnergy, R.id.tbl_right).get(1));
        queryFebruary2024(newEnergy, stacked);
        awaitFebruaryAbility(newEnergy);
        // a cycle chosen without 确定 leaves the shown month's table as it is
        tap(newEnergy, R.id.layout_cycle);
        pick(newEnergy, R.id.lv_report_circle, 0);
        tap(newEnergy, R.id.txt_wp);
        // Still 4 + 29 columns after switching to wp, so the unconfirmed year choice changed
        // nothing.
        assertEquals(4 + 29, table(newEnergy, R.id.tbl_right).get(1).size());

        tap(page, R.id.unifiedPowerPlantTab);
        View self = shown(page);
        // this page writes the area names as unicode escapes
        assertTrue(awaitChart(self, null).startsWith("javascript:createChart(['\\u4e1c\\u57ce\\u533a','"));
        // Each of the four area entries is followed by a quote and comma, giving four separators.
        assertEquals(4, chart(self).split("',").length - 1);
        queryFebruary2024(self, chart(self));
        awaitFebruaryAbility(self);
        assertEquals(1, shownAfterRestart());
    }

    @Test
    public void countyCapacityShowsOwnPlantsByKind() throws Exception {
        signIn(COUNTY, COUNTY_PWD);
        YGeneratingCapacityActivity page = open(YGeneratingCapacityActivity.class);

        View wind = shown(page);
        String windChart = awaitChart(wind, null);
        // The wind tab's year chart ends with the month labels 1 to 12 as its last array.
        assertTrue(windChart, windChart.endsWith(",['1','2','3','4','5','6','7','8','9','10','11','12',]);"));
        waitFor(() -> table(wind, R.id.tbl_left).size() > 1);
        // County table: one fixed column plus twelve months.
        assertEquals(1 + 12, table(wind, R.id.tbl_right).get(0).size());
        // the month report, chosen while 2024's reply is on its way, does not reshape that reply
        ((DatePicker) wind.findViewById(R.id.datePicker)).updateDate(2024, 0, 1);
        List<List<String>> before = table(wind, R.id.tbl_right);
        // Confirming before picking index 1 puts the year request in flight before the cycle
        // changes.
        wind.findViewById(R.id.txt_ok).performClick();
        ((ListView) wind.findViewById(R.id.lv_report_circle)).performItemClick(null, 1, 1);
        String year2024 = awaitChart(wind, windChart);
        // The reply still ends with month labels up to 12, so the late cycle choice did not turn
        // it into a month chart.
        assertTrue(year2024, year2024.endsWith(",'10','11','12',]);"));
        waitFor(() -> !table(wind, R.id.tbl_right).equals(before));
        // Still 1 + 12 columns once the new table is shown.
        assertEquals(1 + 12, table(wind, R.id.tbl_right).get(0).size());
        String monthChart = queryFebruary2024(wind, year2024);
        // The month chart's labels run to day 29 for February 2024.
        assertTrue(monthChart, monthChart.endsWith(",'27','28','29',]);"));

        tap(page, R.id.newEnergyTab);
        View photovoltaic = shown(page);
        String photovoltaicChart = awaitChart(photovoltaic, null);
        // The photovoltaic tab draws its own chart, and its plant list differs from the wind
        // tab's.
        assertNotEquals(windChart, photovoltaicChart);
        waitFor(() -> table(photovoltaic, R.id.tbl_left).size() > 1);
        assertNotEquals(table(wind, R.id.tbl_left), table(photovoltaic, R.id.tbl_left));
        assertEquals(1, shownAfterRestart());
    }
}
