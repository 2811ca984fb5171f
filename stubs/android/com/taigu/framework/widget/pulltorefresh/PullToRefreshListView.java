/*
 * Stand-in for com.taigu.framework.widget.pulltorefresh.PullToRefreshListView of the app's outside
 * framework, which can't be had: a ListView under the pull gesture, telling its listener once for
 * each new item count when the last item comes into view.
 */
package com.taigu.framework.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase {

    private final ListView listView;
    private int notifiedCount;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean lastVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (lastVisible && totalItemCount != notifiedCount && onLastItemVisibleListener != null) {
                    notifiedCount = totalItemCount;
                    onLastItemVisibleListener.onLastItemVisible();
                }
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
