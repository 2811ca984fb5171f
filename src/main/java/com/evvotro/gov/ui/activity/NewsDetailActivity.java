/*
 * Page that shows one news item. initView sets the action bar title and a back button that
 * finishes the page, then loads the url from the starting Intent's url extra into a WebView.
 */
package com.evvotro.gov.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvotro.gov.R;
import com.evvotro.gov.ui.BaseActivity;
import com.taigu.framework.actionbar.Action;
import com.taigu.framework.actionbar.ActionBar;
import com.taigu.framework.actionbar.ActionItem;

/**
 * 页面：动态详情，显示传入的 url
 */
public class NewsDetailActivity extends BaseActivity {

    @Override
    public int onCreateResource() {
        return R.layout.activity_news_detail;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setActionbarTitle("动态详情");
        actionBar.setHomeAction(new ActionItem(Action.ActionMode.Image, R.mipmap.nav_icon_back, new View.OnClickListener() {
            // 返回上一页
            @Override
            public void onClick(View view) {
                finish();
            }
        }));

        WebView webView = (WebView) findViewById(R.id.webView);
        // 在本页面中打开链接
        webView.setWebViewClient(new WebViewClient());
        // Read from the Intent each time the page is created, so whoever starts this page must set
        // the url extra.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
