/*
 * Shows the generating-capacity screen as three tabs sharing the container R.id.content_fragments.
 * initView binds the action bar, labels and icons (loadViews), attaches one shared
 * TabsClickListener to the three tab views (loadListeners), recovers fragments kept under the tags
 * "track", "new" and "self", and selects index 0. Every selection clears all three tabs'
 * highlight, then in a single transaction hides each fragment that exists and adds or shows the
 * chosen one. A fragment is built only when its tab is first picked and is reused after that.
 */
package com.evvotro.gov.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotro.gov.R;
import com.evvotro.gov.ui.BaseActivity;
import com.evvotro.gov.ui.fragment.EnergyMyselfFragment;
import com.evvotro.gov.ui.fragment.EnergyNewFragment;
import com.evvotro.gov.ui.fragment.EnergyTrackFragment;
import com.taigu.framework.actionbar.Action;
import com.taigu.framework.actionbar.ActionBar;
import com.taigu.framework.actionbar.ActionItem;

/**
 * 页面：发电能力分析
 */

public class GeneratingCapacityActivity extends BaseActivity {
    /**
     * actionbar
     */
    private ActionBar mActionBar;

    /**
     * 页面个分类tab项
     */
    private View captivePowerPlantTab;
    /**
     * The three tab containers are found in loadListeners rather than loadViews and serve only as
     * click targets.
     */
    private View newEnergyTab;
    private View unifiedPowerPlantTab;

    /**
     * 页面中分类文字选项
     */
    private TextView captivePowerPlantText;
    private TextView newEnergyText;
    private TextView unifiedPowerPlantText;

    /**
     * 页面中分类icon
     */
    private ImageView captivePowerPlantIv;
    private ImageView newEnergyIv;
    private ImageView unifiedPowerPlantIv;

    /**
     * 分类tab项对应的fragment
     */
    private EnergyTrackFragment captivePowerPlantFragment;
    private EnergyNewFragment newEnergyFragment;
    /**
     * Index 0 pairs the captive-power-plant views with EnergyTrackFragment, index 1 the new-energy
     * views with EnergyNewFragment, and index 2 the unified-power-plant views with
     * EnergyMyselfFragment; each field stays null until created or found by tag.
     */
    private EnergyMyselfFragment oneselfEnergyFragment;

    @Override
    public int onCreateResource() {
        return R.layout.activity_generating_capacity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // 初始化控件、初始化监听事件
        loadViews();
        // loadViews must run before any setTabSelection call, because clearSelection and
        // setTabSelection write to the label and icon fields it fills.
        loadListeners();

        // After a restart Android has already put back the fragments; take those instead of adding new ones.
        captivePowerPlantFragment = (EnergyTrackFragment) getSupportFragmentManager().findFragmentByTag("track");
        newEnergyFragment = (EnergyNewFragment) getSupportFragmentManager().findFragmentByTag("new");
        // These lookups precede setTabSelection(0); if they ran after it, a null field would make
        // setTabSelection add a fresh fragment beside the one already restored under the same tag.
        oneselfEnergyFragment = (EnergyMyselfFragment) getSupportFragmentManager().findFragmentByTag("self");
        // 第一次启动时选中第一个分类tab（省调）
        setTabSelection(0);
    }

    /**
     * 初始化控件
     */
    private void loadViews() {
        // 初始化actionbar
        mActionBar = (ActionBar)findViewById(R.id.actionbar);
        mActionBar.setActionbarTitle("发电能力");
        mActionBar.setHomeAction(new ActionItem(Action.ActionMode.Image, R.mipmap.nav_icon_back, new View.OnClickListener() {
            // 返回上一页
            @Override
            public void onClick(View view) {
                finish();
            }
        }));

        // 初始化页面中分类控件
        captivePowerPlantText = (TextView) findViewById(R.id.captivePowerPlantText);
        newEnergyText = (TextView) findViewById(R.id.newEnergyText);
        unifiedPowerPlantText = (TextView) findViewById(R.id.unifiedPowerPlantText);

        captivePowerPlantIv = (ImageView) findViewById(R.id.captivePowerPlantIv);
        newEnergyIv = (ImageView) findViewById(R.id.newEnergyIv);
        unifiedPowerPlantIv = (ImageView) findViewById(R.id.unifiedPowerPlantIv);


    }

    /**
     * 初始化监听事件
     */
    private void loadListeners() {
        captivePowerPlantTab = findViewById(R.id.captivePowerPlantTab);
        newEnergyTab = findViewById(R.id.newEnergyTab);
        unifiedPowerPlantTab = findViewById(R.id.unifiedPowerPlantTab);

        TabsClickListener tabsClickListener = new TabsClickListener();

        captivePowerPlantTab.setOnClickListener(tabsClickListener);
        newEnergyTab.setOnClickListener(tabsClickListener);
        unifiedPowerPlantTab.setOnClickListener(tabsClickListener);
    }


    /**
     * 切换tab页监听事件
     */
    private class TabsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // One listener instance serves all three tabs: their ids map to index 0, 1 and 2, and
            // a view with any other id changes nothing.
            if (v.getId() == R.id.captivePowerPlantTab) {
                setTabSelection(0);
            } else if (v.getId() == R.id.newEnergyTab) {
                setTabSelection(1);
            } else if (v.getId() == R.id.unifiedPowerPlantTab) {
                setTabSelection(2);
            }
        }
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     * @param index 每个tab页对应的下标。0表示省调，1表示新能源，2表示统调
     */
    private void setTabSelection(int index) {
        // 每次选中之前先清楚掉上次的选中状态
        clearSelection();
        // Hiding, adding and showing are queued in this one transaction and take effect together
        // at commit.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragment(fragmentTransaction);
        // There is no default branch: an index outside 0 to 2 still clears the highlight and hides
        // every fragment, leaving the container showing nothing.
        switch (index) {
            case 0:
                // 如果省调Fragment为空，则创建一个并添加到界面上
                captivePowerPlantText.setTextColor(getResources().getColor(R.color.colorPrimary));
                captivePowerPlantIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_regulation_p));
                if (captivePowerPlantFragment == null) {
                    captivePowerPlantFragment = new EnergyTrackFragment();
                    // The tag passed here must match the tag initView looks up, or a restored
                    // fragment would not be found and a duplicate would be added.
                    fragmentTransaction.add(R.id.content_fragments, captivePowerPlantFragment, "track");
                } else {
                    // 如果省调界面不为空，则直接将它显示出来
                    fragmentTransaction.show(captivePowerPlantFragment);
                }
                break;
            case 1:
                // 如果新能源Fragment为空，则创建一个并添加到界面上
                newEnergyText.setTextColor(getResources().getColor(R.color.colorPrimary));
                newEnergyIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_photovoltaic_p));
                if (newEnergyFragment == null) {
                    newEnergyFragment = new EnergyNewFragment();
                    fragmentTransaction.add(R.id.content_fragments, newEnergyFragment, "new");
                } else {
                    // 如果新能源界面不为空，则直接将它显示出来
                    fragmentTransaction.show(newEnergyFragment);
                }
                break;
            case 2:
                // 如果统调Fragment为空，则创建一个并添加到界面上
                unifiedPowerPlantText.setTextColor(getResources().getColor(R.color.colorPrimary));
                unifiedPowerPlantIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_self_p));
                if (oneselfEnergyFragment == null) {
                    oneselfEnergyFragment = new EnergyMyselfFragment();
                    fragmentTransaction.add(R.id.content_fragments, oneselfEnergyFragment, "self");
                } else {
                    // 如果统调fragment不为空，则直接将它显示出来
                    fragmentTransaction.show(oneselfEnergyFragment);
                }
                break;
        }
        // commit schedules the transaction on the main thread rather than applying it at once.
        fragmentTransaction.commit();
    }

    /**
     * 清除掉所有的选中状态。
     */
    private void clearSelection() {
        // All three labels return to fragTabColor and all icons to their _n variants, so after
        // setTabSelection with index 0, 1 or 2 exactly one tab is highlighted.
        captivePowerPlantText.setTextColor(getResources().getColor(R.color.fragTabColor));
        newEnergyText.setTextColor(getResources().getColor(R.color.fragTabColor));
        unifiedPowerPlantText.setTextColor(getResources().getColor(R.color.fragTabColor));

        captivePowerPlantIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_regulation_n));
        newEnergyIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_photovoltaic_n));
        unifiedPowerPlantIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_self_n));
        }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param fragmentTransaction
     *            用于对Fragment执行操作的事务
     */
    private void hideFragment(FragmentTransaction fragmentTransaction) {
        // Each fragment is hidden only if it exists; hidden fragments stay attached and keep their
        // state for the next show.
        if (captivePowerPlantFragment != null) {
            fragmentTransaction.hide(captivePowerPlantFragment);
        }
        if (newEnergyFragment != null) {
            fragmentTransaction.hide(newEnergyFragment);
        }
        if (oneselfEnergyFragment != null) {
            fragmentTransaction.hide(oneselfEnergyFragment);
        }
    }

    @Override
    protected void onResume() {
        // Only delegates to the base class; nothing extra is done on resume.
        super.onResume();
    }
}
