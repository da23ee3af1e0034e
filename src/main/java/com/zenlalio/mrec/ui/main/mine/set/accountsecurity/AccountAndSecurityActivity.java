/*
 * Shows the account-and-security screen. It shows the stored mUsername and a display name taken
 * from its presenter, and it opens the change-password screen when that row is tapped. onCreate
 * sets the layout, registers with EventBus, creates and attaches the presenter, then fills the
 * views and hooks up the click listener. The presenter must exist before initView runs, because
 * initView reads from it. onDestroy undoes the attach and the bus registration.
 */
package com.zenlalio.mrec.ui.main.mine.set.accountsecurity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.mine.set.changpwd.ChangePasswordActivity;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 帐号与安全界面
 */
public class AccountAndSecurityActivity extends BaseActivity implements View.OnClickListener, AccountAndSecurityView
{
    /**
     * Row that opens the change-password screen; it stays null if the layout lacks its id, which
     * onRegisterListener checks before attaching the listener.
     */
    private RelativeLayout changePwdLayout = null;
    private TextView phoneNumText = null;
    private TextView nameText = null;

    AccountAndSecurityPresenter<AccountAndSecurityView> presenter;


    public static Intent newIntent(Context context)
    {
        Intent intent = new Intent(context, AccountAndSecurityActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 状态栏透明和间距处理
        SystemUtils.setImmersive(this, R.layout.activity_accoun_and_security, R.color.main_blue, R.color.white, false, false);

        // Registration is guarded because EventBus throws when the same subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

        presenter = new AccountAndSecurityPresenter<>();
        presenter.attachView(this);

        initView(null);
        onRegisterListener();
    }

    @Override
    public void initView(View view)
    {
        super.initView(view);

        setTitleStyle(1);
        selectByName(getString(R.string.Account_and_security));
        changePwdLayout = findViewById(R.id.changePwd_rl);
        phoneNumText = findViewById(R.id.phone_num_tv);
        nameText = findViewById(R.id.name_tv);

        // When no contact matches, the name field shows the same mUsername value as the phone
        // field.
        phoneNumText.setText(presenter.getPhoneNumber());
        nameText.setText(presenter.getDisplayName());
    }

    @Override
    public void onRegisterListener()
    {
        super.onRegisterListener();

        if(changePwdLayout != null) changePwdLayout.setOnClickListener(this);
    }

    @Override
    protected void onDestroy()
    {
        // The presenter is detached and the bus registration removed before super.onDestroy runs.
        presenter.detachView();

        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }


    @Override
    public void onClick(View view)
    {
        // Only the change-password row is handled; clicks on any other view id do nothing.
        switch (view.getId())
        {
            case R.id.changePwd_rl:
                startActivity(ChangePasswordActivity.newIntent(this));
                break;
        }
    }


    /**
     * Events are dropped only when their data names some other receiver; events with null data or
     * with this activity as data fall through, and nothing more is done with them here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event)
    {
        if(event.getData() != null && !event.getData().equals(this))
        {
            LogHelper.logDebug("drop message: " + event.getMessage());
            return;
        }
    }

}
