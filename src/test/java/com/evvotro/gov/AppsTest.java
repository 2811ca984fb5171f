/*
 * Robolectric test that signs in as an administrator and then as a county user. For each it taps
 * every entry in the apps tab and checks the entry's title and the activity it starts, showing
 * that the list differs by user level.
 */
package com.evvotro.gov;

import android.view.View;
import android.widget.ListView;

import com.evvotro.gov.model.Apps;
import com.evvotro.gov.ui.activity.BusinessElectricityActivity;
import com.evvotro.gov.ui.activity.GeneratingCapacityActivity;
import com.evvotro.gov.ui.activity.IndexActivity;
import com.evvotro.gov.ui.activity.LoadAnalysisActivity;
import com.evvotro.gov.ui.activity.ReturnWorkActivity;
import com.evvotro.gov.ui.activity.YGeneratingCapacityActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AppsTest extends Host {

    /** Taps each entry of the apps tab and returns its title and the page it opens. */
    private static List<String> tapEach(String user, String password) throws Exception {
        IndexActivity index = signIn(user, password);
        tap(index, R.id.appsTab);
        ListView list = (ListView) shown(index).findViewById(R.id.list_apps);
        List<String> opened = new ArrayList<>();
        // The count is read from the adapter after sign-in, so the loop covers exactly the entries
        // that user is given.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks by position with no row view, then reads the started Activity back from the
            // Robolectric shadow, so clicks and started activities pair up in order.
            list.performItemClick((View) null, i, i);
            // getShortClassName is relative to the package and starts with a dot, hence the
            // ".ui.activity." prefix in the expected strings.
            opened.add(((Apps) list.getAdapter().getItem(i)).getTitle() + " "
                    + shadowOf(index).getNextStartedActivity().getComponent().getShortClassName());
        }
        return opened;
    }

    @Test
    public void entriesFollowUserLevelAndOpenTheirPages() throws Exception {
        // Administrators get four entries, including electricity analysis and the general
        // generation page.
        assertEquals(List.of("发电情况 ." + "ui.activity." + GeneratingCapacityActivity.class.getSimpleName(),
                "负荷分析 .ui.activity." + LoadAnalysisActivity.class.getSimpleName(),
                "用电分析 .ui.activity." + BusinessElectricityActivity.class.getSimpleName(),
                "春节复工 .ui.activity." + ReturnWorkActivity.class.getSimpleName()), tapEach(ADMIN, ADMIN_PWD));
        // County users get the county generation page and no electricity analysis entry, three
        // entries in all.
        assertEquals(List.of("发电情况 .ui.activity." + YGeneratingCapacityActivity.class.getSimpleName(),
                "负荷分析 .ui.activity." + LoadAnalysisActivity.class.getSimpleName(),
                "春节复工 .ui.activity." + ReturnWorkActivity.class.getSimpleName()), tapEach(COUNTY, COUNTY_PWD));
    }
}
