/*
 * Stand-in for com.taigu.framework.dialog.CommonDialogFragment of the app's outside framework,
 * which can't be had: a confirm dialog with a title, a message, a positive and a negative button.
 */
package com.taigu.framework.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class CommonDialogFragment extends DialogFragment {

    private DialogInterface.OnClickListener positiveClickListener;

    public static CommonDialogFragment newInstance(String title, String message, String[] buttons) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putStringArray("buttons", buttons);
        CommonDialogFragment fragment = new CommonDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnPositiveClickListener(DialogInterface.OnClickListener listener) {
        this.positiveClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] buttons = getArguments().getStringArray("buttons");
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(buttons[0], positiveClickListener)
                .setNegativeButton(buttons[1], null)
                .create();
    }
}
