/*
 * Generic BaseAdapter over a caller-supplied list. getView inflates the given row layout only when
 * no recycled view is offered, then hands the view and its item to the subclass's convert. The
 * list is kept by reference, not copied, so changes made through it appear once the list view
 * redraws.
 */
package com.evvotro.gov.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：每一项用 layoutRes 布局，由子类填入数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected final Context mContext;
    protected final List<T> mItems;
    private final int mLayoutRes;

    public CommonAdapter(Context context, List<T> items, int layoutRes) {
        this.mContext = context;
        this.mItems = items;
        this.mLayoutRes = layoutRes;
    }

    /**
     * 把 item 的内容填入 view
     */
    protected abstract void convert(View view, T item);

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public T getItem(int position) {
        // No null or range check here; positions come from the list view, which bounds them by
        // getCount.
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Passing parent with attachToRoot false keeps the row layout's own layout params and
        // leaves attaching to the list view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutRes, parent, false);
        }
        convert(convertView, getItem(position));
        return convertView;
    }
}
