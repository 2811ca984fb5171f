/*
 * Hosts the main screen: four bottom tabs switch fragments in R.id.content_fragments. initView
 * binds labels and icons, wires one TabsClickListener to the tabs, recovers fragments kept under
 * the tags "home", "apps", "settings" and "news", and selects index 0. It then sets the push alias
 * from the logged-in user name and requests the latest version with versionCallBack.
 * setTabSelection clears every tab's highlight and, in one transaction, hides all existing
 * fragments before adding or showing the chosen one. onNewIntent posts a news model on the event
 * bus and jumps to index 2. onBackPressed needs two presses within two seconds to leave.
 */
package com.evvotro.gov.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvotro.gov.R;
import com.evvotro.gov.bizz.LoginManager;
import com.evvotro.gov.bizz.VersionManager;
import com.evvotro.gov.jpush.JpushTagAliasManager;
import com.evvotro.gov.model.NewsModel;
import com.evvotro.gov.ui.BaseActivity;
import com.evvotro.gov.ui.BaseApplication;
import com.evvotro.gov.ui.fragment.AppsFragment;
import com.evvotro.gov.ui.fragment.HomeFragment;
import com.evvotro.gov.ui.fragment.NewsFragment;
import com.taigu.framework.eventbus.BusProvider;
import com.taigu.framework.update.UpdateAgent;
import com.taigu.framework.update.UpdateConfig;
import com.taigu.framework.update.UpdateResponse;
import com.taigu.framework.volley.CallBack;

/**
 * 页面：首页
 * 包括：首页、应用、活动、设置
 */
public class IndexActivity extends BaseActivity {

    /**
     * 主页tab项
     */
    private View homeTab;
    private View appsTab;
    private View messageTab;
    private View hotTab;


    /**
     * 主页tab文字选项
     */
    private TextView homeText;
    private TextView appsText;
    private TextView messageText;
    private TextView hotText;

    /**
     * 主页底部tab icon
     */
    private ImageView homeIv;
    private ImageView appsIv;
    private ImageView messageIv;
    private ImageView hotIv;


    /**
     * fragment
     */
    private HomeFragment homeFragment;
    private AppsFragment appsFragment;
    private SettingsFragment settingsFragment;
    /**
     * Index 0 shows HomeFragment, 1 AppsFragment, 2 SettingsFragment (highlighted through the hot
     * tab) and 3 NewsFragment (highlighted through the message tab); each stays null until its tab
     * is first chosen or it is found by tag.
     */
    private NewsFragment newsFragment;

    /**
     * 升级结果回调
     */
    private CallBack<UpdateResponse> versionCallBack = new CallBack<UpdateResponse>() {
        // Runs with the version response; an empty or null version string ends it with no dialog.
        @Override
        public void callBack(UpdateResponse data) {
            if (!TextUtils.isEmpty(data.getVersion())) {
                String version = BaseApplication.getVersion();
                // Versions are compared part by part as numbers: "1.10" against "1.9" gives a
                // positive result and opens the dialog. Equal versions give 0, so no dialog appears.
                if (compareVersion(data.getVersion(), version) > 0) {
                    UpdateConfig config = new UpdateConfig();
                    // Only an impose_update value of exactly "1" sets updateForce to true; any
                    // other value, including null, leaves it false.
                    config.setUpdateForce(TextUtils.equals(data.getImpose_update(),"1"));
                    // 检查新版本，弹出升级提示
                    new UpdateAgent(IndexActivity.this,config).showUpdateDialog(data);
                }
            }
        }
    };

    /**
     * Compares dotted versions part by part as numbers; a missing part counts as 0, and a part that
     * is not a number is compared as text.
     */
    private static int compareVersion(String a, String b) {
        // Each side is trimmed and split on literal dots; the dot is escaped because split takes a
        // regular expression.
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // When one version has fewer parts, missing parts read as "0": "2.0" against "2"
            // compares "0" with "0" at the second part and returns 0.
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            // BigInteger keeps long digit runs from overflowing an int; a part such as "1b" is not
            // all digits, so the pair is compared as case-insensitive text, e.g. "1b" against "1a"
            // gives a positive result.
            int c = p.matches("\\d+") && q.matches("\\d+")
                    ? new java.math.BigInteger(p).compareTo(new java.math.BigInteger(q)) : p.compareToIgnoreCase(q);
            if (c != 0) {
                return c;
            }
        }
        // Reached only when every pair of parts compared equal.
        return 0;
    }

    @Override
    public int onCreateResource() {
        return R.layout.activity_index;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // 初始化控件、初始化监听事件
        loadViews();
        // loadViews must come before setTabSelection, since clearSelection writes to every label
        // and icon field it fills.
        loadListeners();

        // After a restart Android has already put back the fragments; take those instead of adding new ones.
        homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");
        appsFragment = (AppsFragment) getSupportFragmentManager().findFragmentByTag("apps");
        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("settings");
        // These lookups precede setTabSelection(0); done later, a null field would make it add a
        // second fragment under a tag already in use.
        newsFragment = (NewsFragment) getSupportFragmentManager().findFragmentByTag("news");
        // 第一次启动时选中第一个tab（首页）
        setTabSelection(0);

        // 设置推送的标签别名
        String name = LoginManager.getInstance().getUserName();
        // The push alias comes from the stored user name, so it follows whoever is logged in when
        // this screen is created.
        JpushTagAliasManager.getInstance().setTagAndAlias(name);

        /**
         * 检查新版本
         */
        VersionManager.getInstance().getVersion(versionCallBack);

    }

    /**
     * onResume, onPause and onDestroy only delegate to the base class.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent with extras is handled; the "newsModel" extra is posted on the bus before
        // the tab switch, and index 2 highlights the hot tab and shows the fragment tagged
        // "settings".
        if (intent.getExtras() != null) {
            NewsModel newsModel = (NewsModel) intent.getSerializableExtra("newsModel");
            BusProvider.getInstance().post(newsModel);
            setTabSelection(2);
        }
    }

    /**
     * 初始化控件
     */
    private void loadViews() {
        // 初始化页面底部控件
        homeText = (TextView) findViewById(R.id.homeText);
        appsText = (TextView) findViewById(R.id.appsText);
        messageText = (TextView) findViewById(R.id.messageText);
        hotText = (TextView) findViewById(R.id.hotText);

        // 初始化底部tab图标
        homeIv = (ImageView) findViewById(R.id.homeIv);
        appsIv = (ImageView) findViewById(R.id.appsIv);
        messageIv = (ImageView) findViewById(R.id.messageIv);
        hotIv = (ImageView) findViewById(R.id.hotIv);

    }

    /**
     * 初始化监听事件
     */
    private void loadListeners() {
        // The tab containers are looked up here; loadViews only covers the labels and icons.
        homeTab = findViewById(R.id.homeTab);
        appsTab = findViewById(R.id.appsTab);
        messageTab = findViewById(R.id.messageTab);
        hotTab = findViewById(R.id.hotTab);

        TabsClickListener tabsClickListener = new TabsClickListener();

        homeTab.setOnClickListener(tabsClickListener);
        appsTab.setOnClickListener(tabsClickListener);
        messageTab.setOnClickListener(tabsClickListener);
        hotTab.setOnClickListener(tabsClickListener);
    }

    /**
     * 切换tab页监听事件
     */
    private class TabsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the home, apps, hot and message tab ids map to an index here; clicks from any
            // other view change nothing.
            if (v.getId() == R.id.homeTab) {
                setTabSelection(0);
            } else if (v.getId() == R.id.appsTab) {
                setTabSelection(1);
            } else if (v.getId() == R.id.hotTab) {
                setTabSelection(2);
            } else if (v.getId() == R.id.messageTab) {
                setTabSelection(3);
            }
        }
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     * @param index
     *            每个tab页对应的下标。0表示首页，1表示应用，2表示活动，3表示动态。
     */
    private void setTabSelection(int index) {
        // 每次选中之前先清楚掉上次的选中状态
        clearSelection();
        // All hide, add and show steps go into this one transaction and are applied together when
        // commit runs.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragment(fragmentTransaction);
        switch (index) {
            case 0:
                // 如果首页Fragment为空，则创建一个并添加到界面上
                homeText.setTextColor(getResources().getColor(R.color.colorPrimary));
                homeIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_home_p));
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    fragmentTransaction.add(R.id.content_fragments, homeFragment, "home");
                } else {
                    // 如果首页界面不为空，则直接将它显示出来
                    fragmentTransaction.show(homeFragment);
                }
                break;
            case 1:
                // 如果应用Fragment为空，则创建一个并添加到界面上
                appsText.setTextColor(getResources().getColor(R.color.colorPrimary));
                appsIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_application_p));
                if (appsFragment == null) {
                    appsFragment = new AppsFragment();
                    fragmentTransaction.add(R.id.content_fragments, appsFragment, "apps");
                } else {
                    // 如果应用界面不为空，则直接将它显示出来
                    fragmentTransaction.show(appsFragment);
                }
                break;
            case 2:
                // Case 2 pairs the hot tab's label and icon with the settings fragment; case 3
                // pairs the message tab with the news fragment.
                hotText.setTextColor(getResources().getColor(R.color.colorPrimary));
                hotIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_active_p));
                // 如果设置Fragment为空，则创建一个并添加到界面上
                if (settingsFragment == null) {
                    settingsFragment = new SettingsFragment();
                    fragmentTransaction.add(R.id.content_fragments, settingsFragment, "settings");
                } else {
                    // 如果设置界面不为空，则直接将它显示出来
                    fragmentTransaction.show(settingsFragment);
                }
                break;
            case 3:
                messageText.setTextColor(getResources().getColor(R.color.colorPrimary));
                messageIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_notice_p));
                // 如果动态Fragment为空，则创建一个并添加到界面上
                if (newsFragment == null) {
                    newsFragment = new NewsFragment();
                    fragmentTransaction.add(R.id.content_fragments, newsFragment, "news");
                } else {
                    fragmentTransaction.show(newsFragment);
                }
                break;
        }
        // An index outside 0 to 3 adds nothing, so the transaction only hides fragments and no tab
        // stays highlighted.
        fragmentTransaction.commit();
    }

    /**
     * 清除掉所有的选中状态。
     */
    private void clearSelection() {
        // Resets all four labels to fragTabColor and all icons to their _n images before one tab
        // is painted.
        homeText.setTextColor(getResources().getColor(R.color.fragTabColor));
        appsText.setTextColor(getResources().getColor(R.color.fragTabColor));
        messageText.setTextColor(getResources().getColor(R.color.fragTabColor));
        hotText.setTextColor(getResources().getColor(R.color.fragTabColor));

        homeIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_home_n));
        appsIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_application_n));
        messageIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_notice_n));
        hotIv.setImageDrawable(getResources().getDrawable(R.mipmap.tab_icon_active_n));
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param fragmentTransaction
     *            用于对Fragment执行操作的事务
     */
    private void hideFragment(FragmentTransaction fragmentTransaction) {
        // Null fragments are skipped; hiding keeps each existing fragment attached with its state
        // for the next show.
        if (homeFragment != null) {
            fragmentTransaction.hide(homeFragment);
        }
        if (appsFragment != null) {
            fragmentTransaction.hide(appsFragment);
        }
        if (settingsFragment != null) {
            fragmentTransaction.hide(settingsFragment);
        }
        if (newsFragment != null) {
            fragmentTransaction.hide(newsFragment);
        }
    }

    /**
     * 连续按返回键两次退出提示
     */

    private long firstTime=0;//定义首次按返回键的时间

    /**
     * firstTime starts at 0, so the first press lands in the toast branch, since the current time
     * is far more than 2000 ms past 0.
     */
    @Override
    public void onBackPressed() {
        long secondTime = System.currentTimeMillis();
        // A gap above 2000 ms shows the hint and restarts the window; a second press 1500 ms
        // later, or exactly 2000 ms later, falls through to the default back handling.
        if(secondTime-firstTime>2000){
            //如果两次按键时间间隔大于2秒，则不退出
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            firstTime = secondTime;//更新firstTime
        }else{
            //两次按键小于2秒时，退出应用
            super.onBackPressed();
        }
    }

}
