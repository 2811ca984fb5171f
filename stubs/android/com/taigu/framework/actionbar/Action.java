/*
 * Stand-in for com.taigu.framework.actionbar.Action of the app's outside framework, which can't be
 * had: a button of the page's action bar.
 */
package com.taigu.framework.actionbar;

import android.view.View;

public interface Action {

    enum ActionMode {
        Image
    }

    int getIcon();

    View.OnClickListener getListener();
}
