/*
 * Builds the settings screen: it shows the logged-in user name, a message-push toggle, links to
 * the help and about screens, and a logout button. The toggle's state lives in the `isMsgPush`
 * field and is mirrored to a boolean preference under the key "isMsgPush", so the stored choice
 * survives rebuilding the screen. Logout goes through a confirmation dialog, and only its positive
 * button clears the login cookie and closes the host activity.
 */
package com.evvotro.gov.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotro.gov.R;
import com.evvotro.gov.bizz.LoginManager;
import com.evvotro.gov.ui.BaseFragment;
import com.taigu.framework.actionbar.ActionBar;
import com.taigu.framework.dialog.CommonDialogFragment;
import com.taigu.framework.utils.PreferenceUtils;

public class SettingsFragment extends BaseFragment {

    private ActionBar mActionBar;

    private TextView tv_username;

    private ImageView img_msgpush;

    @Override
    public int onCreateResource() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mActionBar = (ActionBar) getView().findViewById(R.id.actionbar);
        mActionBar.setActionbarTitle("设置");
        tv_username = (TextView) getView().findViewById(R.id.tv_username);
        tv_username.setText(LoginManager.getInstance().getUserName());
        img_msgpush = (ImageView) getView().findViewById(R.id.img_msgpush);

        // The preference defaults to true when the key has never been written, so a first run
        // shows the toggle checked. The image set here must match the flag, because the click
        // handler only flips it from this starting point.
        isMsgPush = PreferenceUtils.getBoolean(mContext, "isMsgPush", true);
        if (isMsgPush) {
            img_msgpush.setBackgroundResource(R.mipmap.toggle_btn_checked);
        } else {
            img_msgpush.setBackgroundResource(R.mipmap.toggle_btn_unchecked);
        }


        getView().findViewById(R.id.rlt_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMsgPush = !isMsgPush;
                if (isMsgPush) {
                    img_msgpush.setBackgroundResource(R.mipmap.toggle_btn_checked);
                } else {
                    img_msgpush.setBackgroundResource(R.mipmap.toggle_btn_unchecked);
                }
                // Writing the flipped value back is what lets the next `initView` show the same
                // state; without it the choice would be lost when the fragment is rebuilt.
                PreferenceUtils.putBoolean(mContext, "isMsgPush", isMsgPush);
            }
        });

        getView().findViewById(R.id.rlt_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), HelpActivity.class));
            }
        });

        getView().findViewById(R.id.rlt_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), AboutActivity.class));
            }
        });

        getView().findViewById(R.id.btn_log_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
    }


    /**
     * In-memory copy of the stored push preference. It is only valid after `initView` has read it,
     * and the message row's click handler depends on that read having happened first.
     */
    private boolean isMsgPush;

    /**
     * Nothing is cleared until the user confirms. Only a positive-click listener is set here, so
     * the other button just dismisses the dialog.
     */
    private void logout() {
        CommonDialogFragment dialogFragment = CommonDialogFragment.newInstance("提示", "确认退出当前登录吗？",
                new String[]{"确认", "取消"});
        dialogFragment.setOnPositiveClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The cookie is removed before `RESULT_OK` is set and the host activity finishes,
                // so whatever started that activity sees the result only after logout has taken
                // effect.
                LoginManager.getInstance().removeCookie();

                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

        dialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
    }
}
