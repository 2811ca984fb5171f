/*
 * Stand-in for com.taigu.framework.actionbar.ActionBar of the app's outside framework, which can't
 * be had: the bar on top of each page, with the page title and, once set, a back button that
 * shows its icon and the word 返回.
 */
package com.taigu.framework.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionBar extends LinearLayout {

    private final TextView homeView;
    private final TextView titleView;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#1E6FD9"));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        homeView = new TextView(context);
        homeView.setText("返回");
        homeView.setTextColor(Color.WHITE);
        homeView.setGravity(Gravity.CENTER_VERTICAL);
        homeView.setCompoundDrawablePadding(padding / 2);
        homeView.setPadding(0, 0, padding, 0);
        homeView.setVisibility(GONE);
        addView(homeView);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(titleView);
    }

    public void setActionbarTitle(String title) {
        titleView.setText(title);
    }

    public void setHomeAction(Action action) {
        homeView.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), 0, 0, 0);
        homeView.setOnClickListener(action.getListener());
        homeView.setVisibility(View.VISIBLE);
    }
}
