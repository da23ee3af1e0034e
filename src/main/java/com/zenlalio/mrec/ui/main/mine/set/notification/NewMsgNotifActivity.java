/*
 * Shows five notification settings as toggles and saves each change at once. onCreate sets the
 * layout, registers with EventBus and attaches a presenter. initView then finds the toggles and
 * sets each from the presenter's stored value, and onRegisterListener attaches this activity to
 * every toggle afterwards. When a toggle finishes moving, onToggleFinished picks the setting by
 * view id and has the presenter write it. onDestroy detaches the presenter and unregisters from
 * the bus.
 */
package com.zenlalio.mrec.ui.main.mine.set.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.view.widget.ToggleButton;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 新消息通知界面
 */
public class NewMsgNotifActivity extends BaseActivity implements NewMsgNotifView, ToggleButton.StateChangeListener
{
    /**
     * Each toggle may be null if the layout lacks its id; every use below checks for that.
     */
    private ToggleButton newMsgNotifToggle = null;
    private ToggleButton voiceVideoNotifToggle = null;
    private ToggleButton displayDetailsToggle = null;
    private ToggleButton soundToggle = null;
    private ToggleButton vibrationToggle = null;


    /**
     * Created in onCreate before initView, which reads the stored states through it.
     */
    NewMsgNotifPresenter<NewMsgNotifView> presenter;


    public static Intent newIntent(Context context)
    {
        Intent intent = new Intent(context, NewMsgNotifActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 状态栏透明和间距处理
        SystemUtils.setImmersive(this, R.layout.activity_new_msg_notif, R.color.main_blue, R.color.white, false, false);

        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

        presenter = new NewMsgNotifPresenter<>();
        presenter.attachView(this);

        // Runs before initView; here it only calls the base implementation.
        onLoadData();
        initView(null);
        onRegisterListener();
    }


    @Override
    public void onLoadData()
    {
        super.onLoadData();

    }

    @Override
    public void initView(View view)
    {
        super.initView(view);

        setTitleStyle(1);
        setTitleRes(R.string.New_message_notification);

        newMsgNotifToggle = findViewById(R.id.newMsgNotif_tb);
        voiceVideoNotifToggle = findViewById(R.id.voiceVideoNotif_tb);
        displayDetailsToggle = findViewById(R.id.notifDisplayMsgDetails_tb);
        soundToggle = findViewById(R.id.notifSound_tb);
        vibrationToggle = findViewById(R.id.notifVibration_tb);

        // Initial states come from the stored parameters, so the screen opens showing what was
        // last saved.
        if(newMsgNotifToggle != null) newMsgNotifToggle.setState(presenter.isNewMsgNotif());
        if(voiceVideoNotifToggle != null) voiceVideoNotifToggle.setState(presenter.isVoiceVideoNotif());
        if(displayDetailsToggle != null) displayDetailsToggle.setState(presenter.isShowMsgDetails());
        if(soundToggle != null) soundToggle.setState(presenter.isNotifSound());
        if(vibrationToggle != null) vibrationToggle.setState(presenter.isNotifVibration());
    }

    @Override
    public void onRegisterListener()
    {
        super.onRegisterListener();

        // Listeners are attached after initView has applied the stored states, so this activity is
        // not yet listening while those states are set.
        if(newMsgNotifToggle != null) newMsgNotifToggle.setStateChangeListener(this);
        if(voiceVideoNotifToggle != null) voiceVideoNotifToggle.setStateChangeListener(this);
        if(displayDetailsToggle != null) displayDetailsToggle.setStateChangeListener(this);
        if(soundToggle != null) soundToggle.setStateChangeListener(this);
        if(vibrationToggle != null) vibrationToggle.setStateChangeListener(this);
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

    /**
     * Events addressed to another receiver are dropped; the rest are not acted on here.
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

    /**
     * Intermediate state changes are ignored; settings are written only in onToggleFinished.
     */
    @Override
    public void onStateChanged(boolean isOn)
    {

    }

    /**
     * Maps the toggle's view id to its setting, ignoring ids not listed here. Each case calls a
     * presenter setter that saves right away, so one finished toggle means one save.
     */
    @Override
    public void onToggleFinished(View view, boolean isOn)
    {
        switch (view.getId())
        {
            case R.id.newMsgNotif_tb:
            {
                presenter.setNewMsgNotif(isOn);
                break;
            }

            case R.id.voiceVideoNotif_tb:
            {
                presenter.setVoiceVideoNotif(isOn);
                break;
            }

            case R.id.notifDisplayMsgDetails_tb:
            {
                presenter.setShowMsgDetails(isOn);
                break;
            }

            case R.id.notifSound_tb:
            {
                presenter.setNotifSound(isOn);
                break;
            }

            case R.id.notifVibration_tb:
            {
                presenter.setNotifVibration(isOn);
                break;
            }
        }
    }

}
