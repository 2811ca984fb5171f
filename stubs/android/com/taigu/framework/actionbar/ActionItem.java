/*
 * Stand-in for com.taigu.framework.actionbar.ActionItem of the app's outside framework, which
 * can't be had: an action bar button with its icon and click listener.
 */
package com.taigu.framework.actionbar;

import android.view.View;

public class ActionItem implements Action {

    private final int icon;
    private final View.OnClickListener listener;

    public ActionItem(ActionMode mode, int icon, View.OnClickListener listener) {
        this.icon = icon;
        this.listener = listener;
    }

    @Override
    public int getIcon() {
        return icon;
    }

    @Override
    public View.OnClickListener getListener() {
        return listener;
    }
}
