/*
 * Settings menu screen with three rows from the activity_mine_set layout, each opening its own
 * screen through that screen's newIntent. All rows share one click listener, the activity itself,
 * which picks the target by view id.
 */
package com.zenlalio.mrec.ui.main.mine.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.main.mine.set.accountsecurity.AccountAndSecurityActivity;
import com.zenlalio.mrec.ui.main.mine.set.notification.NewMsgNotifActivity;
import com.zenlalio.mrec.ui.main.mine.set.privacy.PrivacyActivity;
import com.zenlalio.mrec.utils.SystemUtils;

/**
 * 设置：帐号与安全、新消息通知、隐私
 */
public class MineSetActivity extends BaseActivity implements View.OnClickListener {

    public static Intent newIntent(Context context) {
        return new Intent(context, MineSetActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_mine_set, R.color.main_blue, R.color.white, false, false);
        // initView gets null here and finds its views in the content that setImmersive set just
        // before.
        initView(null);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        setTitleStyle(1);
        setTitleRes(R.string.set);
        // Only these three views get the listener, so onClick only ever sees their ids.
        findViewById(R.id.account_security_rl).setOnClickListener(this);
        findViewById(R.id.new_msg_notif_rl).setOnClickListener(this);
        findViewById(R.id.privacy_rl).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other id matches no case and does nothing. The opened screen is started on top of
        // this one, which stays on the back stack.
        switch (v.getId()) {
            case R.id.account_security_rl:
                startActivity(AccountAndSecurityActivity.newIntent(this));
                break;
            case R.id.new_msg_notif_rl:
                startActivity(NewMsgNotifActivity.newIntent(this));
                break;
            case R.id.privacy_rl:
                startActivity(PrivacyActivity.newIntent(this));
                break;
        }
    }
}
