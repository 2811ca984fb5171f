/*
 * Shows generating-capacity charts in three tabs, each a tab view with a text label and an icon.
 * All three tabs share one fragment class, told apart only by a "chart" argument and a fragment
 * tag: "wind", "photovoltaic" or "self". `setTabSelection` drives each switch, and the steps must
 * run in this order: reset all tab styling, hide every fragment that exists, highlight the chosen
 * tab, then add or show its fragment in one transaction. Fragments are created lazily on first
 * selection and are then only hidden and shown, so each keeps its state across tab switches.
 */
package com.evvotro.gov.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotro.gov.R;
import com.evvotro.gov.ui.BaseActivity;
import com.evvotro.gov.ui.fragment.YCaptivePowerPlantFragment;
import com.taigu.framework.actionbar.Action;
import com.taigu.framework.actionbar.ActionBar;
import com.taigu.framework.actionbar.ActionItem;

public class YGeneratingCapacityActivity extends BaseActivity {

    private ActionBar mActionBar;

    private TextView captivePowerPlantText;
    private TextView newEnergyText;
    private TextView unifiedPowerPlantText;
    private ImageView captivePowerPlantIv;
    private ImageView newEnergyIv;
    private ImageView unifiedPowerPlantIv;
    private View windPowerPlantTab;
    private View photovoltaicPowerPlantTab;
    private View unifiedPowerPlantTab;

    /**
     * Each field is null until its tab is first selected or the fragment is recovered by tag.
     * `hideFragment` and `setTabSelection` treat null as "not yet added".
     */
    private YCaptivePowerPlantFragment windPowerPlantFragment;
    private YCaptivePowerPlantFragment photovoltaicPowerPlantFragment;
    private YCaptivePowerPlantFragment oneselfEnergyFragment;

    @Override
    public int onCreateResource() {
        return R.layout.activity_generating_capacity_y;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        loadViews();
        loadListeners();
        // After a restart Android has already put back the fragments; take those instead of adding new ones.
        windPowerPlantFragment = (YCaptivePowerPlantFragment) getSupportFragmentManager().findFragmentByTag("wind");
        photovoltaicPowerPlantFragment = (YCaptivePowerPlantFragment) getSupportFragmentManager().findFragmentByTag("photovoltaic");
        oneselfEnergyFragment = (YCaptivePowerPlantFragment) getSupportFragmentManager().findFragmentByTag("self");
        // On a first start all three fields are null, so only the "wind" fragment is created here.
        // After a restart, any recovered fragments are hidden and the one for tab 0 is shown.
        setTabSelection(0);
    }

    private void loadViews() {
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setActionbarTitle("发电能力");
        mActionBar.setHomeAction(new ActionItem(Action.ActionMode.Image, R.mipmap.nav_icon_back,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        YGeneratingCapacityActivity.this.finish();
                    }
                }));
        captivePowerPlantText = (TextView) findViewById(R.id.captivePowerPlantText);
        newEnergyText = (TextView) findViewById(R.id.newEnergyText);
        unifiedPowerPlantText = (TextView) findViewById(R.id.unifiedPowerPlantText);
        captivePowerPlantIv = (ImageView) findViewById(R.id.captivePowerPlantIv);
        newEnergyIv = (ImageView) findViewById(R.id.newEnergyIv);
        unifiedPowerPlantIv = (ImageView) findViewById(R.id.unifiedPowerPlantIv);
    }

    private void loadListeners() {
        // windPowerPlantTab is bound to R.id.captivePowerPlantTab. Dispatch goes by view id,
        // not by field name.
        windPowerPlantTab = findViewById(R.id.captivePowerPlantTab);
        photovoltaicPowerPlantTab = findViewById(R.id.newEnergyTab);
        unifiedPowerPlantTab = findViewById(R.id.unifiedPowerPlantTab);
        TabsClickListener tabsClickListener = new TabsClickListener();
        windPowerPlantTab.setOnClickListener(tabsClickListener);
        photovoltaicPowerPlantTab.setOnClickListener(tabsClickListener);
        unifiedPowerPlantTab.setOnClickListener(tabsClickListener);
    }

    /**
     * One listener serves all three tab views. A click whose view id matches none of the three
     * does nothing.
     */
    private class TabsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.captivePowerPlantTab) {
                setTabSelection(0);
            } else if (view.getId() == R.id.newEnergyTab) {
                setTabSelection(1);
            } else if (view.getId() == R.id.unifiedPowerPlantTab) {
                setTabSelection(2);
            }
        }
    }

    /**
     * Expects `index` to be 0, 1 or 2. Any other value still resets the styling and hides every
     * fragment, which leaves nothing visible. Example: on tab 0, tapping tab 2 for the first time
     * hides "wind" and adds "self". Tapping tab 0 again hides "self" and shows "wind", keeping its
     * earlier state.
     */
    private void setTabSelection(int index) {
        // Resets all three tabs to the unselected colour and icon, so that only the tab styled in
        // the switch below is highlighted afterwards.
        clearSelection();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Hiding happens in the same transaction as the add or show, so the old tab disappears and
        // the new one appears in a single step, and only one fragment is visible.
        hideFragment(fragmentTransaction);
        switch (index) {
            case 0:
                captivePowerPlantText.setTextColor(getResources().getColor(R.color.colorPrimary));
                captivePowerPlantIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_regulation_p));
                // The tag passed to `add` must match the string used in `findFragmentByTag` in
                // `initView`. If it differed, a restart would leave the restored fragment
                // untracked and add a second copy.
                if (windPowerPlantFragment == null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("chart", "wind");
                    windPowerPlantFragment = new YCaptivePowerPlantFragment();
                    windPowerPlantFragment.setArguments(bundle);
                    fragmentTransaction.add(R.id.content_fragments, windPowerPlantFragment, "wind");
                } else {
                    fragmentTransaction.show(windPowerPlantFragment);
                }
                break;
            case 1:
                newEnergyText.setTextColor(getResources().getColor(R.color.colorPrimary));
                newEnergyIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_photovoltaic_p));
                if (photovoltaicPowerPlantFragment == null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("chart", "photovoltaic");
                    photovoltaicPowerPlantFragment = new YCaptivePowerPlantFragment();
                    photovoltaicPowerPlantFragment.setArguments(bundle);
                    fragmentTransaction.add(R.id.content_fragments, photovoltaicPowerPlantFragment, "photovoltaic");
                } else {
                    fragmentTransaction.show(photovoltaicPowerPlantFragment);
                }
                break;
            case 2:
                unifiedPowerPlantText.setTextColor(getResources().getColor(R.color.colorPrimary));
                unifiedPowerPlantIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_self_p));
                if (oneselfEnergyFragment == null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("chart", "self");
                    oneselfEnergyFragment = new YCaptivePowerPlantFragment();
                    oneselfEnergyFragment.setArguments(bundle);
                    fragmentTransaction.add(R.id.content_fragments, oneselfEnergyFragment, "self");
                } else {
                    fragmentTransaction.show(oneselfEnergyFragment);
                }
                break;
        }
        // `commit` schedules the transaction rather than running it at once, so the fragment
        // changes appear on a later pass of the main thread.
        fragmentTransaction.commit();
    }

    private void clearSelection() {
        captivePowerPlantText.setTextColor(getResources().getColor(R.color.fragTabColor));
        newEnergyText.setTextColor(getResources().getColor(R.color.fragTabColor));
        unifiedPowerPlantText.setTextColor(getResources().getColor(R.color.fragTabColor));
        captivePowerPlantIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_regulation_n));
        newEnergyIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_photovoltaic_n));
        unifiedPowerPlantIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_self_n));
    }

    /**
     * Hiding, rather than removing, keeps each fragment attached along with its state, which is
     * what lets `setTabSelection` simply show it again later.
     */
    private void hideFragment(FragmentTransaction fragmentTransaction) {

        if (windPowerPlantFragment != null) {
            fragmentTransaction.hide(windPowerPlantFragment);
        }
        if (photovoltaicPowerPlantFragment != null) {
            fragmentTransaction.hide(photovoltaicPowerPlantFragment);
        }
        if (oneselfEnergyFragment != null) {
            fragmentTransaction.hide(oneselfEnergyFragment);
        }
    }

}
