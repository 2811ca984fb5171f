/*
 * Checks the return-to-work chart page after signing in. For an admin, the year, area and industry
 * defaults appear first; changing all three and pressing OK loads a chart for the chosen filters.
 * A county user gets no area filter but can still change the industry. Each date label in the
 * chart text holds one 月, so counting 月 counts days.
 */
package com.evvotro.gov;

import android.view.View;

import com.evvotro.gov.ui.activity.ReturnWorkActivity;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReturnWorkTest extends Host {

    @Test
    public void filtersComeFromServerAndYearIsRequeried() throws Exception {
        signIn(ADMIN, ADMIN_PWD);
        ReturnWorkActivity page = open(ReturnWorkActivity.class);
        View root = page.getWindow().getDecorView();
        String first = awaitChart(root, null);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(String.valueOf(year), text(root, R.id.txt_date));
        assertEquals("东城区", text(root, R.id.txt_area));
        assertEquals("冶金", text(root, R.id.txt_industry));
        // 46 days is 15 before the festival, the festival day itself and 30 after: 15 + 1 + 30.
        assertEquals(46, first.split("月").length - 1);

        // 2025's spring festival is on 29 January: 15 days before to 30 days after
        page.clickDate(null);
        // The row at index year − 2025 is taken as 2025; in 2026 that is row 1.
        pick(root, R.id.list_date, year - 2025);
        page.clickArea(null);
        pick(root, R.id.list_area, 1);
        page.clickIndustry(null);
        pick(root, R.id.list_industry, 1);
        // The area label changes as soon as a row is picked, before OK is pressed.
        assertEquals("西山县", text(root, R.id.txt_area));
        page.clickOk(null);
        String chosen = awaitChart(root, first);
        // 29 January minus 15 days is 14 January. The label list opens right after the previous
        // array.
        assertTrue(chosen, chosen.contains("],['01月14日','01月15日',"));
        // 29 January plus 30 days is 28 February: 2 days to the end of January, then 28 more.
        assertTrue(chosen, chosen.endsWith(",'02月27日','02月28日',]);"));
    }

    @Test
    public void countyUserHasNoAreaFilter() throws Exception {
        signIn(COUNTY, COUNTY_PWD);
        ReturnWorkActivity page = open(ReturnWorkActivity.class);
        View root = page.getWindow().getDecorView();
        String chart = awaitChart(root, null);
        // For the county user the area row is gone, while the default range still spans 46 days.
        assertEquals(View.GONE, root.findViewById(R.id.ll_area).getVisibility());
        assertEquals("冶金", text(root, R.id.txt_industry));
        assertEquals(46, chart.split("月").length - 1);
        page.clickIndustry(null);
        pick(root, R.id.list_industry, 1);
        page.clickOk(null);
        awaitChart(root, chart);
    }
}
