/*
 * Stand-in for com.taigu.framework.update.UpdateAgent of the app's outside framework, which can't
 * be had: the update dialog. A forced update can't be put off: no 以后再说 button, no cancel.
 */
package com.taigu.framework.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class UpdateAgent {

    private final Activity activity;
    private final UpdateConfig config;

    public UpdateAgent(Activity activity, UpdateConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public void showUpdateDialog(final UpdateResponse response) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + response.getVersion())
                .setMessage(response.getUpdate_log())
                .setCancelable(!config.isUpdateForce())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.getUrl())));
                    }
                });
        if (!config.isUpdateForce()) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }
}
