/*
 * Lists plain strings one per row in the txt_item text view, showing each exactly as given, with
 * no formatting.
 */
package com.evvotro.gov.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evvotro.gov.R;

import java.util.List;

/**
 * 文字选项列表（年份、报表周期、时段、区间）
 */
public class DateAdapter extends CommonAdapter<String> {

    public DateAdapter(Context context, List<String> items, int layoutRes) {
        super(context, items, layoutRes);
    }

    @Override
    protected void convert(View view, String item) {
        ((TextView) view.findViewById(R.id.txt_item)).setText(item);
    }
}
