/*
 * Shows each industry's name in a row's txt_item text view, while the industry code stays on the
 * item for getItem.
 */
package com.evvotro.gov.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evvotro.gov.R;
import com.evvotro.gov.model.IndustryModel;

import java.util.List;

/**
 * 行业选项列表
 */
public class IndustryAdapter extends CommonAdapter<IndustryModel> {

    public IndustryAdapter(Context context, List<IndustryModel> items, int layoutRes) {
        super(context, items, layoutRes);
    }

    /**
     * Same binding pattern as the area list, with name in place of value.
     */
    @Override
    protected void convert(View view, IndustryModel item) {
        ((TextView) view.findViewById(R.id.txt_item)).setText(item.getName());
    }
}
