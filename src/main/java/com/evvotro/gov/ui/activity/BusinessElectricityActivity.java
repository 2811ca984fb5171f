/*
 * Shows the electricity-use analysis screen as two tabs, area and industry, sharing the container
 * R.id.content_fragments. initView binds the tab labels, icons and tab views, recovers any
 * fragments the fragment manager still holds by tag, then selects tab 0. Each selection resets
 * both tabs to the unselected colour and icon and highlights the chosen one. In the same step, one
 * transaction hides every known fragment and then adds or shows the chosen one. Fragments are
 * created on first selection and kept afterwards, so switching tabs reuses them.
 */
package com.evvotro.gov.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotro.gov.R;
import com.evvotro.gov.ui.BaseActivity;
import com.evvotro.gov.ui.fragment.ElectroAreaFragment;
import com.evvotro.gov.ui.fragment.ElectroIndustryFragment;
import com.taigu.framework.actionbar.Action;
import com.taigu.framework.actionbar.ActionBar;
import com.taigu.framework.actionbar.ActionItem;

/**
 * 页面：用电分析
 */
public class BusinessElectricityActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 页面tab项
     */
    private View mAreaTabView;
    private View mIndustryTabView;

    /**
     * 页面tab文字选项
     */
    private TextView areaElectricityText;
    private TextView electricityIndustryText;

    /**
     * 页面tab icon
     */
    private ImageView areaElectricityIv;
    private ImageView electricityIndustryIv;

    /**
     * fragment
     */
    private ElectroAreaFragment areaElectricityFragment;
    /**
     * Either fragment stays null until its tab is first chosen or it is found by tag; hideFragment
     * and setTabSelection treat null as "not yet added".
     */
    private ElectroIndustryFragment electricityIndustryFragment;


    /**
     * actionbar
     */
    private ActionBar mActionBar;


    @Override
    public int onCreateResource() {
        return R.layout.activity_business_electricity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // 初始化actionbar
        mActionBar = (ActionBar)findViewById(R.id.actionbar);
        mActionBar.setActionbarTitle("用电分析");
        mActionBar.setHomeAction(new ActionItem(Action.ActionMode.Image, R.mipmap.nav_icon_back, new View.OnClickListener() {
            // 返回上一页
            @Override
            public void onClick(View view) {
                finish();
            }
        }));

        // 初始化页面控件
        areaElectricityText = (TextView) findViewById(R.id.areaElectricityText);
        electricityIndustryText = (TextView) findViewById(R.id.electricityIndustryText);

        areaElectricityIv = (ImageView) findViewById(R.id.areaElectricityIv);
        electricityIndustryIv = (ImageView) findViewById(R.id.electricityIndustryIv);

        mAreaTabView = findViewById(R.id.areaElectricityTab);
        mAreaTabView.setOnClickListener(this);
        mIndustryTabView = findViewById(R.id.electricityIndustryTab);
        mIndustryTabView.setOnClickListener(this);

        // After a restart Android has already put back the fragments; take those instead of adding new ones.
        areaElectricityFragment = (ElectroAreaFragment) getSupportFragmentManager().findFragmentByTag("area");
        // These lookups must run before setTabSelection(0): a non-null field makes it show the
        // existing fragment, while a null one makes it add a second copy under the same tag.
        electricityIndustryFragment = (ElectroIndustryFragment) getSupportFragmentManager().findFragmentByTag("industry");
        // 第一次启动时选中第0个tab
        setTabSelection(0);
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     * @param index 每个tab页对应的下标。0表示地区，1表示行业。
     */
    private void setTabSelection(int index) {
        // 每次选中之前先清楚掉上次的选中状态
        clearSelection();
        // All hide, add and show calls below go into this one transaction, so the swap is applied
        // as a whole on commit.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragment(fragmentTransaction);
        switch (index) {
            case 0:
                // 如果地区Fragment为空，则创建一个并添加到界面上
                areaElectricityText.setTextColor(getResources().getColor(R.color.colorPrimary));
                areaElectricityIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_areas_p));
                // The tag "area" added here is the tag initView searches for; the two must stay
                // identical or a restored fragment is missed.
                if (areaElectricityFragment == null) {
                    areaElectricityFragment = new ElectroAreaFragment();
                    fragmentTransaction.add(R.id.content_fragments, areaElectricityFragment, "area");
                } else {
                    // 如果地区界面不为空，则直接将它显示出来
                    fragmentTransaction.show(areaElectricityFragment);
                }
                break;
            case 1:
                // 如果行业Fragment为空，则创建一个并添加到界面上
                electricityIndustryText.setTextColor(getResources().getColor(R.color.colorPrimary));
                electricityIndustryIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_industry_p));
                if (electricityIndustryFragment == null) {
                    electricityIndustryFragment = new ElectroIndustryFragment();
                    fragmentTransaction.add(R.id.content_fragments, electricityIndustryFragment, "industry");
                } else {
                    // 如果行业fragment不为空，则直接将它显示出来
                    fragmentTransaction.show(electricityIndustryFragment);
                }
                break;
            // An index other than 0 or 1 leaves both tabs unhighlighted and every fragment hidden.
            default:
                break;
        }
        fragmentTransaction.commit();
    }

    /**
     * 清除掉所有的选中状态。
     */
    private void clearSelection() {
        // Both tabs go back to fragTabColor and their _n icons; setTabSelection then paints only
        // the chosen tab with colorPrimary and its _p icon.
        areaElectricityText.setTextColor(getResources().getColor(R.color.fragTabColor));
        electricityIndustryText.setTextColor(getResources().getColor(R.color.fragTabColor));

        areaElectricityIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_areas_n));
        electricityIndustryIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_industry_n));
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param fragmentTransaction
     *            用于对Fragment执行操作的事务
     */
    private void hideFragment(FragmentTransaction fragmentTransaction) {
        // Null checks skip fragments not yet created; hiding keeps a fragment attached with its
        // state, unlike removing it.
        if (areaElectricityFragment != null) {
            fragmentTransaction.hide(areaElectricityFragment);
        }

        if (electricityIndustryFragment != null) {
            fragmentTransaction.hide(electricityIndustryFragment);
        }

    }


    @Override
    public void onClick(View v) {
        // Taps are routed by view id: the area tab gives index 0 and the industry tab index 1; any
        // other id is ignored.
        if(v.getId()== R.id.areaElectricityTab){
            setTabSelection(0);
        }else if(v.getId()==R.id.electricityIndustryTab){
            setTabSelection(1);
        }
    }


}
