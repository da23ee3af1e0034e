/*
 * Alert screen for an SOS from a user, shown over the lock screen with the screen turned on and
 * kept on. It needs a UserBean under the "data" extra and closes at once without one. Cancel and
 * back both just close it. Confirm also closes it, but first either shows an offline toast or, for
 * an online user, rejects any call in progress and opens ClusterManagerActivity with the same
 * UserBean under "data".
 */
package com.zenlalio.mrec.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.main.workench.clustermanager.ClusterManagerActivity;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.ysip.SipCommandSender;

public class SOSActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        final UserBean userBean = (UserBean) getIntent().getSerializableExtra("data");
        // Checked before any layout work, so a missing extra closes the screen without showing
        // anything.
        if (userBean == null)
        {
            finish();

            return;
        }

        SystemUtils.setImmersive(SOSActivity.this, R.layout.sos_dialog, R.color.main_blue, R.color.white, false, false);

        TextView tvSOSInfo = findViewById(R.id.tv_sosinfo);
        Button cancelButton = findViewById(R.id.cancel_bt);
        Button sureButton = findViewById(R.id.sure_bt);

        // The user's name fills the dev_sos1 format string.
        tvSOSInfo.setText(String.format(getString(R.string.dev_sos1), userBean.name));
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SOSActivity.this.finish();
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Online is read from the bean captured when the alert was created, not refreshed
                // when confirm is tapped.
                if (!userBean.Online)
                {
                    ToastHelper.showToastRes(R.string.user_offline);
                    SOSActivity.this.finish();

                    return;
                }

                // An ongoing call is rejected before the cluster screen opens.
                if (SystemUtils.isInCall())
                {
                    SipCommandSender.getInstance().rejectCall();
                }

                Intent intent = ClusterManagerActivity.getStartIntent(getBaseContext());

                intent.putExtra("data", userBean);
                startActivity(intent);
                SOSActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Back behaves like cancel and closes without acting.
        SOSActivity.this.finish();
    }
}
