/*
 * Shows each area's name in a selection list row, taking value rather than the area code.
 */
package com.evvotro.gov.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evvotro.gov.R;
import com.evvotro.gov.model.AreaModel;

import java.util.List;

/**
 * 地区选项列表
 */
public class AreaAdapter extends CommonAdapter<AreaModel> {

    public AreaAdapter(Context context, List<AreaModel> items, int layoutRes) {
        super(context, items, layoutRes);
    }

    /**
     * The code stays on the item and is read back through getItem.
     */
    @Override
    protected void convert(View view, AreaModel item) {
        ((TextView) view.findViewById(R.id.txt_item)).setText(item.getValue());
    }
}
