/*
 * Adapter for the news feed whose rows show each NewsModel's title and creation time. Loaded pages
 * are appended and a new message goes to the top, both working directly on the list passed in.
 */
package com.evvotro.gov.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evvotro.gov.R;
import com.evvotro.gov.model.NewsModel;

import java.util.List;

/**
 * 动态列表
 */
public class DynamicAdapter extends CommonAdapter<NewsModel> {

    public DynamicAdapter(Context context, List<NewsModel> items, int layoutRes) {
        super(context, items, layoutRes);
    }

    public List<NewsModel> getItems() {
        return mItems;
    }

    /**
     * Changes only the backing list; rows redraw once the adapter is notified.
     */
    public void addItems(List<NewsModel> items) {
        mItems.addAll(items);
    }

    /**
     * 新消息插在最前面
     */
    public void insertItem(NewsModel item) {
        mItems.add(0, item);
    }

    @Override
    protected void convert(View view, NewsModel item) {
        ((TextView) view.findViewById(R.id.txt_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.txt_time)).setText(item.getCreateTime());
    }
}
