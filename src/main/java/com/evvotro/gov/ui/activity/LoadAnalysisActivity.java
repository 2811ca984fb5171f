/*
 * Hosts two load analysis views as fragments in one container, and ties each view to a screen
 * orientation: the distribution tab runs only in portrait and the feature tab only in landscape.
 * initView wires up the tab views and reuses any fragments the fragment manager already holds
 * under the tags "diffusion" and "feature". It then selects the tab that matches the requested
 * orientation. Tab clicks go through setTabSelection. That method resets both tab styles and hides
 * whatever fragments exist. It then either requests a rotation and stops, or highlights the chosen
 * tab and adds or shows its fragment in one committed transaction.
 */
package com.evvotro.gov.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotro.gov.R;
import com.evvotro.gov.ui.BaseActivity;
import com.evvotro.gov.ui.fragment.LoadDiffusionFragment;
import com.evvotro.gov.ui.fragment.LoadFeatureFragment;
import com.taigu.framework.actionbar.Action;
import com.taigu.framework.actionbar.ActionBar;
import com.taigu.framework.actionbar.ActionItem;

public class LoadAnalysisActivity extends BaseActivity implements View.OnClickListener {

    private ActionBar mActionBar;

    private ImageView loadDiffusionIv;
    private TextView loadDiffusionText;
    private View loadDiffusionTab;

    /**
     * Created lazily by setTabSelection on first use, or recovered by tag in initView. Null means
     * no distribution fragment exists yet, and both hideFragment and setTabSelection check for
     * that.
     */
    private LoadDiffusionFragment loadDiffusionFragment;

    private View loadCharacteristicsTab;
    private TextView loadCharacteristicsText;
    private ImageView loadCharacteristicsIv;

    private LoadFeatureFragment loadCharacteristicsFragment;


    @Override
    public int onCreateResource() {
        return R.layout.activity_load_analysis;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        //获取标题布局
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        //设置标题
        mActionBar.setActionbarTitle("负荷分析");
        mActionBar.setHomeAction(new ActionItem(Action.ActionMode.Image,
                R.mipmap.nav_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadAnalysisActivity.this.finish();
            }
        }));
        // 控件初始化
        loadDiffusionTab = findViewById(R.id.loadDiffusionTab);
        loadDiffusionTab.setOnClickListener(this);

        loadCharacteristicsTab = findViewById(R.id.loadCharacteristicsTab);
        loadCharacteristicsTab.setOnClickListener(this);

        loadDiffusionText = (TextView) findViewById(R.id.loadDiffusionText);
        loadCharacteristicsText = (TextView) findViewById(R.id.loadCharacteristicsText);

        loadDiffusionIv = (ImageView) findViewById(R.id.loadDiffusionIv);
        loadCharacteristicsIv = (ImageView) findViewById(R.id.loadCharacteristicsIv);

        // After a restart Android has already put back the fragments; take those instead of adding new ones.
        loadDiffusionFragment = (LoadDiffusionFragment) getSupportFragmentManager().findFragmentByTag("diffusion");
        // These tag strings must equal the ones passed to add in setTabSelection. Otherwise the
        // lookup returns null and a fresh fragment is added to the container.
        loadCharacteristicsFragment = (LoadFeatureFragment) getSupportFragmentManager().findFragmentByTag("feature");
        // The tab follows the requested orientation, not a saved index. For example, on a launch
        // where no orientation was requested, getRequestedOrientation returns
        // SCREEN_ORIENTATION_UNSPECIFIED, which is not portrait. So index 1 is chosen, and
        // setTabSelection requests landscape.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setTabSelection(0);
        } else {
            setTabSelection(1);
        }

    }

    /**
     * Index 0 selects the distribution tab and 1 the feature tab. Any other value only resets the
     * tab styles and commits a transaction that hides the existing fragments.
     */
    private void setTabSelection(int index) {
        clearSelection();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        hideFragment(fragmentTransaction);
        switch (index) {
            case 0:
                // In the wrong orientation this only requests the rotation and returns without
                // committing. The tab is drawn once initView runs again under the new orientation
                // and picks index 0 from it.
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return;
                }
                // 当点击负荷分布tab时，改变控件的图片和文字颜色
                loadDiffusionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                loadDiffusionIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_distribution_p));
                if (loadDiffusionFragment == null) {
                    // 如果LoadDiffusionFragment为空，则创建一个并添加到界面上
                    loadDiffusionFragment = new LoadDiffusionFragment();
                    // The tag lets initView find this same instance with findFragmentByTag when
                    // the activity is built again.
                    fragmentTransaction.add(R.id.content_fragments, loadDiffusionFragment, "diffusion");
                } else {
                    // 如果LoadDiffusionFragment不为空，则直接将它显示出来
                    fragmentTransaction.show(loadDiffusionFragment);
                }
                break;
            case 1:
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    return;
                }
                loadCharacteristicsText.setTextColor(getResources().getColor(R.color.colorPrimary));
                loadCharacteristicsIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_characteristic_p));
                if (loadCharacteristicsFragment == null) {
                    // 如果LoadFeatureFragment为空，则创建一个并添加到界面上
                    loadCharacteristicsFragment = new LoadFeatureFragment();
                    fragmentTransaction.add(R.id.content_fragments, loadCharacteristicsFragment, "feature");
                } else {
                    // 如果LoadFeatureFragment不为空，则直接将它显示出来
                    fragmentTransaction.show(loadCharacteristicsFragment);
                }
                break;
            default:
                break;
        }
        // One commit applies the hide of the other fragment and the add or show of the chosen one
        // together.
        fragmentTransaction.commit();
    }

    /**
     * 清除掉所有的选中状态。
     */
    private void clearSelection() {
        loadDiffusionText.setTextColor(getResources().getColor(R.color.fragTabColor));
        loadCharacteristicsText.setTextColor(getResources().getColor(R.color.fragTabColor));
        loadDiffusionIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_distribution_n));
        loadCharacteristicsIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_characteristic_n));
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param fragmentTransaction 用于对Fragment执行操作的事务
     */
    private void hideFragment(FragmentTransaction fragmentTransaction) {
        // Each check is needed because a fragment exists only after its tab has been selected once
        // or after it was restored by tag.
        if (loadDiffusionFragment != null) {
            fragmentTransaction.hide(loadDiffusionFragment);
        }
        if (loadCharacteristicsFragment != null) {
            fragmentTransaction.hide(loadCharacteristicsFragment);
        }
    }

    @Override
    public void onClick(View v) {
        // Both tabs share this listener, so the clicked view's id decides which index goes to
        // setTabSelection.
        if (v.getId() == R.id.loadDiffusionTab) {
            setTabSelection(0);
        } else if (v.getId() == R.id.loadCharacteristicsTab) {
            setTabSelection(1);
        }
    }
}
