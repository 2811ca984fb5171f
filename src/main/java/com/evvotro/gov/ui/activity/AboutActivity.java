/*
 * Shows the about page: onCreateResource supplies the layout, and initView titles the action bar
 * and gives it a back-image home action.
 */
package com.evvotro.gov.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.evvotro.gov.R;
import com.evvotro.gov.ui.BaseActivity;
import com.taigu.framework.actionbar.Action;
import com.taigu.framework.actionbar.ActionBar;
import com.taigu.framework.actionbar.ActionItem;

/**
 * 页面：关于
 */
public class AboutActivity extends BaseActivity	{
    /**
     * actionbar
     */
    private ActionBar mActionBar;

    @Override
    public int onCreateResource() {
        return R.layout.activity_about;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // 初始化actionbar
        mActionBar = (ActionBar)findViewById(R.id.actionbar);
        mActionBar.setActionbarTitle("关于");
        // The home action is an image item with the back icon; tapping it only calls finish, so no
        // result is handed back to the caller.
        mActionBar.setHomeAction(new ActionItem(Action.ActionMode.Image, R.mipmap.nav_icon_back, new View.OnClickListener() {
            // 返回上一页
            @Override
            public void onClick(View view) {
                finish();
            }
        }));

    }
}
