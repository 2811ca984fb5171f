/*
 * Stand-in for com.taigu.framework.widget.pulltorefresh.PullToRefreshBase of the app's outside
 * framework, which can't be had: the pull gesture is the support library's SwipeRefreshLayout.
 */
package com.taigu.framework.widget.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class PullToRefreshBase extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshBase refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    protected OnLastItemVisibleListener onLastItemVisibleListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(PullToRefreshBase.this);
            }
        });
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        this.onLastItemVisibleListener = listener;
    }

    public void onRefreshComplete() {
        setRefreshing(false);
    }
}
