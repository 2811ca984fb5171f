/*
 * Lists the power-operation feature entries, each with a title, a description and an icon, and
 * opens the matching activity when one is tapped. The list is built once in `initView`, and its
 * contents depend on the user's level from `LoginManager`: the electricity-analysis entry is left
 * out for Y-level users. Taps are routed by comparing the entry title, and the first entry also
 * picks a Y-level or a standard generating-capacity activity. The title strings therefore act as
 * keys in two places and must stay identical in `getDatas` and `onItemClick`.
 */
package com.evvotro.gov.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvotro.gov.R;
import com.evvotro.gov.adapter.AppsAdapter;
import com.evvotro.gov.bizz.LoginManager;
import com.evvotro.gov.model.Apps;
import com.evvotro.gov.ui.BaseFragment;
import com.evvotro.gov.ui.activity.BusinessElectricityActivity;
import com.evvotro.gov.ui.activity.GeneratingCapacityActivity;
import com.evvotro.gov.ui.activity.LoadAnalysisActivity;
import com.evvotro.gov.ui.activity.ReturnWorkActivity;
import com.evvotro.gov.ui.activity.YGeneratingCapacityActivity;
import com.taigu.framework.actionbar.ActionBar;

import java.util.ArrayList;
import java.util.List;

public class AppsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ActionBar mActionBar;
    private ListView mListView;
    private AppsAdapter mAdapter;

    @Override
    public int onCreateResource() {
        return R.layout.fragment_apps;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mActionBar = (ActionBar) getView().findViewById(R.id.actionbar);
        mActionBar.setActionbarTitle("电力运行");
        mAdapter = new AppsAdapter(getActivity(), getDatas(), R.layout.item_apps_list);
        mListView = (ListView) getView().findViewById(R.id.list_apps);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    /**
     * Returns three entries for Y-level users and four for everyone else, always in this order.
     */
    private List<Apps> getDatas() {
        List<Apps> list = new ArrayList<Apps>();
        list.add(new Apps("发电情况", "以图表展示下属辖区统调电厂、新能源电厂、自备电厂的发电能力和发电量情况",
                R.mipmap.main_icon_electrical_capacity));
        list.add(new Apps("负荷分析", "分析辖区的负荷分布及其特征情况",
                R.mipmap.main_icon_energy));
        // Leaving this entry out shifts the positions of later items, which is why `onItemClick`
        // matches on the title instead of the position.
        if (!LoginManager.getInstance().isYLevel()) {
            list.add(new Apps("用电分析", "分析辖区、行业月年的用电量情况",
                    R.mipmap.main_icon_enterprise_power));
        }
        list.add(new Apps("春节复工", "通过春节前15天、春节15天，春节后30天的行业用电量来分析春节复工情况",
                R.mipmap.main_icon_spring_festival));
        return list;
    }

    /**
     * Starts the activity with a bare intent that carries no extras.
     */
    private void launchActivity(Class typeActivity) {
        Intent intent = new Intent(getActivity(), typeActivity);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast assumes the adapter's items are the `Apps` objects passed in from `getDatas`.
        Apps apps = (Apps) parent.getItemAtPosition(position);

        if (TextUtils.equals("发电情况", apps.getTitle())) {

            // The user's level is checked again at tap time rather than being stored when the list
            // is built.
            if (LoginManager.getInstance().isYLevel()) {
                launchActivity(YGeneratingCapacityActivity.class);
            } else {
                launchActivity(GeneratingCapacityActivity.class);
            }

        } else if (TextUtils.equals("负荷分析", apps.getTitle())) {

            launchActivity(LoadAnalysisActivity.class);

        } else if (TextUtils.equals("用电分析", apps.getTitle())) {

            launchActivity(BusinessElectricityActivity.class);

        } else if (TextUtils.equals("春节复工", apps.getTitle())) {

            launchActivity(ReturnWorkActivity.class);
        }
    }
}
