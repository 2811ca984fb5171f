/*
 * Stand-in for com.taigu.framework.utils.ToastUtils of the app's outside framework, which can't be
 * had: a short toast.
 */
package com.taigu.framework.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
