/*
 * Shows a paged, pull-to-refresh list of news items and opens a tapped item's url in
 * NewsDetailActivity. Every load goes through MessageManager.loadNews with a cursor from
 * getCreateTime and the page size. The shared callBack appends each returned page to the adapter,
 * so the adapter's items are both what is shown and the source of the next cursor. Items delivered
 * to the event subscriber are added only when their msgId is not already in the list.
 */
package com.evvotro.gov.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.util.LogUtils;
import com.evvotro.gov.R;
import com.evvotro.gov.adapter.DynamicAdapter;
import com.evvotro.gov.bizz.MessageManager;
import com.evvotro.gov.model.NewsModel;
import com.evvotro.gov.ui.BaseFragment;
import com.evvotro.gov.ui.activity.NewsDetailActivity;
import com.taigu.framework.actionbar.ActionBar;
import com.taigu.framework.volley.CallBack;
import com.taigu.framework.widget.pulltorefresh.PullToRefreshBase;
import com.taigu.framework.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 动态列表
 */
public class NewsFragment extends BaseFragment implements PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Page size, sent as the string "10" with every loadNews request.
     */
    private static final int PAGESIZE = 10;
    /**
     * Starts empty; its items are read by getCreateTime to build the paging cursor.
     */
    private DynamicAdapter mAdapter;

    private ActionBar mActionBar;
    private PullToRefreshListView mListView;

    @Override
    public int onCreateResource() {
        return R.layout.fragment_hot;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        mActionBar = (ActionBar) getView().findViewById(R.id.actionbar);
        mActionBar.setActionbarTitle("动态");

        mAdapter = new DynamicAdapter(mContext, new ArrayList<NewsModel>(), R.layout.listiview_item_dynamic);//set 到 ListView
        mListView = (PullToRefreshListView) getView().findViewById(R.id.list_news);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(this);
        mListView.setOnLastItemVisibleListener(this);
        mListView.setOnItemClickListener(this);//ListViewItem 点击事件

        // First load: the adapter is still empty here, so getCreateTime() yields "" as the cursor.
        MessageManager.getInstance().loadNews(getCreateTime(), String.valueOf(PAGESIZE), callBack);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The clicked row's model is taken through the parent, and its url goes to the detail
        // screen under the extra key "url".
        NewsModel newsModel = (NewsModel) parent.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
        intent.putExtra("url", newsModel.getUrl());
        startActivity(intent);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (mAdapter != null) {
            // Items are cleared before the request so getCreateTime() returns "" and the list
            // reloads from the start; the list is told at once, and fills when the new page arrives.
            mAdapter.getItems().clear();
            mAdapter.notifyDataSetChanged();
            MessageManager.getInstance().loadNews(getCreateTime(), String.valueOf(PAGESIZE), callBack);
        }
    }

    @Override
    public void onLastItemVisible() {
        // Next page uses a cursor taken from the items already shown: the oldest createTime.
        MessageManager.getInstance().loadNews(getCreateTime(), String.valueOf(PAGESIZE), callBack);
    }
    /**
     * 回调函数
     */
    private CallBack<List<NewsModel>> callBack = new CallBack<List<NewsModel>>() {
        // Each page is appended and never replaces earlier items. The refresh indicator is closed
        // only while a pull-to-refresh is running, so loads triggered by scrolling leave it alone.
        @Override
        public void callBack(List<NewsModel> list) {

            LogUtils.i("list.size = " + list.size());
            mAdapter.addItems(list);
            mAdapter.notifyDataSetChanged();

            if (mListView.isRefreshing())
                mListView.onRefreshComplete();

        }
    };

    /**
     * Returns the smallest createTime among the loaded items by case-insensitive string order, or
     * "" when there are none. For example, with values "B" and "a", compareToIgnoreCase("B", "a")
     * > 0, so "a" is returned. An empty value is replaced by the next item's value, because
     * isEmpty is checked first.
     */
    private String getCreateTime() {

        String lastId = "";

        if (mAdapter != null && mAdapter.getCount() > 0) {

            List<NewsModel> list = mAdapter.getItems();
            for (NewsModel newsModel : list) {

                if (TextUtils.isEmpty(lastId)) {
                    lastId = newsModel.getCreateTime();
                } else if (lastId.compareToIgnoreCase(newsModel.getCreateTime()) > 0) {
                    lastId = newsModel.getCreateTime();
                }
            }
        }

        LogUtils.d("lastId = " + lastId);
        return lastId;
    }

    /**
     * Adds an item received from the event bus unless an item with an equal msgId is already held;
     * TextUtils.equals treats two nulls as equal. The list is refreshed either way. Nothing
     * happens until initView has created the adapter.
     */
    @Subscribe()
    public void onEventMainThread(NewsModel newsModel) {

        if (mAdapter != null) {

            List<NewsModel> list = mAdapter.getItems();
            boolean isExistItem = false;
            for (NewsModel msg : list) {
                if (TextUtils.equals(msg.getMsgId(), newsModel.getMsgId())) {
                    isExistItem = true;
                }
            }

            if (!isExistItem) {
                mAdapter.insertItem(newsModel);
            }

            mAdapter.notifyDataSetChanged();
        }
    }
}
