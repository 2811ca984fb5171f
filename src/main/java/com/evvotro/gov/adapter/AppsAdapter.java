/*
 * Binds each Apps entry to one list row, filling the icon, title and description views of the row
 * layout that CommonAdapter inflates or reuses.
 */
package com.evvotro.gov.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotro.gov.R;
import com.evvotro.gov.model.Apps;

import java.util.List;

/**
 * 应用列表
 */
public class AppsAdapter extends CommonAdapter<Apps> {

    public AppsAdapter(Context context, List<Apps> items, int layoutRes) {
        super(context, items, layoutRes);
    }

    /**
     * Runs for every position, so every field is set anew and nothing from a recycled row
     * survives.
     */
    @Override
    protected void convert(View view, Apps item) {
        ((ImageView) view.findViewById(R.id.img_icon)).setImageResource(item.getIcon());
        ((TextView) view.findViewById(R.id.txt_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.txt_desc)).setText(item.getDesc());
    }
}
