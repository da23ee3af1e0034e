package com.zenlalio.mrec.ui.main.call;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.call.YCallRecordHelper.CallingState;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.VibratorHelper;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.string.StringUtils;
import com.zenlalio.mrec.ysip.SipCommandSender;
import com.zenlalio.mrec.ysip.event.CallStateEvent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class YCallActivity extends BaseActivity implements View.OnClickListener {

    private ImageView refuseButton;
    private ImageView answerButton;
    private RelativeLayout buttonLayout;
    private CountDownTimer countDownTimer = null;
    private YCallInfo callInfo;
    private long waitMillis = 0;
    private ImageView calldropButton = null;
    private YCallLayout callLayout;
    private TextView usernameText;
    private TextView callTypeText;
    private ImageView cancelButton = null;
    private String endMessage;

    private CallingState callingState = CallingState.INIT;
    private TextView countdownText;
    private LinearLayout layoutCallDrop;
    private LinearLayout layoutCallAccept;
    private LinearLayout layoutCallCancel;
    private ImageView userIcon;
    private long callDuration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.logError("onCreate");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        int layoutId = R.layout.ycall;
        SystemUtils.setImmersive(this, layoutId, R.color.main_blue, R.color.white, false, false);

        callInfo = (YCallInfo) getIntent().getSerializableExtra(YCallInfo.key);
        waitMillis = 18000L - (System.currentTimeMillis() - callInfo.mStartTime);
        LogHelper.logError("wait:" + waitMillis);
        if (waitMillis <= 0) {
            waitMillis = 1000;
        }
        endMessage = getString(R.string.call_droped);
        LogHelper.logError(callInfo.toString());
        initView(null);
        onRegisterListener();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        CallEvents.postStopEvent();

        if (!SystemUtils.isSipLogin()) {
            callingState = CallingState.OFFLINE;
            endMessage = getString(R.string.user_offline);
            finish();
            return;
        }

        if (callInfo.mCallIn && !SystemUtils.isInCall()) {
            callingState = CallingState.BUSY;
            finish();
            return;
        }

        if (!callInfo.mCallIn) {
            SipCommandSender.getInstance().sendMessage(callInfo.mSn, callInfo.mType == YCallInfo.T_CALL_AUDIO);
        }
    }

    private void startCountdown() {
        countDownTimer = new CountDownTimer(waitMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownText.setText(getString(R.string.call_wait) + " " + millisUntilFinished / 1000 + "S");
            }

            @Override
            public void onFinish() {
                LogHelper.logError("time down.");
                if (countDownTimer != null) {
                    LogHelper.logError("time down.reject");
                    SipCommandSender.getInstance().rejectCall();
                    callingState = CallingState.UNANSWERED;
                    endMessage = getString(R.string.did_not_answer);
                    finish();
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        LogHelper.logError("onDestroy");
        if (callLayout != null) {
            callLayout.release();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;

            if (callingState == CallingState.INIT) {
                LogHelper.logError("need req lockshow permission!");
                SipCommandSender.getInstance().rejectCall();
            }
        }

        if (callInfo.mPc != true) {
            if (callingState != CallingState.OFFLINE) {
                callDuration = callDuration >= 0 ? callDuration : 0;
                endMessage = YCallRecordHelper.buildCallRecord(callInfo, this, callingState,
                        StringUtils.formatDuration(((int) (callDuration + 200)) / 1000));
            }
        }

        ToastHelper.showToastBottom(endMessage);
        EventBus.getDefault().post(new YCallActivityDestroyEvent());

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallState(CallStateEvent event) {
        LogHelper.logError("ycall :" + event.eventType);

        if (callLayout != null) {
            callLayout.onCallStateChanged(event.eventType);
        }

        if (event.eventType == 3) {
            calldropButton.setVisibility(View.VISIBLE);

            if (!callInfo.mCallIn) {
                buttonLayout.setVisibility(View.GONE);
                callLayout.setVisibility(View.VISIBLE);
            }
        }

        // state 0: the call has ended
        if (event.eventType == 0) {
            callDuration = event.duration;
            if (callLayout.getVisibility() == View.VISIBLE) {
                callingState = CallingState.NORMAL;
            } else if (callingState == CallingState.INIT) {
                callingState = CallingState.NO_RESPONSE;
            }
            if (callLayout != null && callLayout.getVisibility() == View.VISIBLE) {
                Animation animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(800);
                callLayout.startAnimation(animation);
            }
            finish();
        }
    }


    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refuse_call:
            case R.id.pre_calldrop_iv:
                LogHelper.logError("drop or refuse.");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                if (v.getId() == R.id.btn_refuse_call) {
                    callingState = CallingState.REFUSED;
                }

                SipCommandSender.getInstance().rejectCall();
                break;
            case R.id.btn_answer_call:
                LogHelper.logError("answer.");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                CallEvents.postReleaseEvent();
                callingState = CallingState.NORMAL;
                buttonLayout.setVisibility(View.GONE);
                callLayout.setVisibility(View.VISIBLE);
                SipCommandSender.getInstance().answerCall();
                break;
            case R.id.iv_call_cancel:
                LogHelper.logError("cancel.");
                callingState = CallingState.CANCELLED;
                SipCommandSender.getInstance().rejectCall();
                break;
            default:
                break;
        }
    }

    @Override
    public void initView(View view) {
        callLayout = (YCallLayout) findViewById(R.id.call_layouts);
        buttonLayout = (RelativeLayout) findViewById(R.id.ll_btns);
        calldropButton = (ImageView)callLayout.findViewById(R.id.pre_calldrop_iv);
        refuseButton = (ImageView) findViewById(R.id.btn_refuse_call);
        answerButton = (ImageView) findViewById(R.id.btn_answer_call);
        usernameText = (TextView) findViewById(R.id.call_username_tv);
        callTypeText = (TextView) findViewById(R.id.call_calltype_tv);
        countdownText = (TextView) findViewById(R.id.call_countdown_tv);

        layoutCallDrop = (LinearLayout) findViewById(R.id.ll_calldrop);
        layoutCallAccept = (LinearLayout) findViewById(R.id.ll_call_accpet);
        layoutCallCancel = (LinearLayout) findViewById(R.id.ll_call_cancel);
        cancelButton = (ImageView) findViewById(R.id.iv_call_cancel);

        callLayout.setInfo(callInfo);

        userIcon = (ImageView) findViewById(R.id.call_user_iv);
        userIcon.setImageResource(callInfo.mPc ? R.drawable.call_manager : R.drawable.call_account);
    }

    @Override
    public void onRegisterListener() {
        if (callInfo.mCallIn) {
            VibratorHelper.vibrate(Constants.shortVibratePattern, -1);
            startCountdown();
        } else {
            layoutCallDrop.setVisibility(View.INVISIBLE);
            layoutCallAccept.setVisibility(View.INVISIBLE);
            layoutCallCancel.setVisibility(View.VISIBLE);
        }

        usernameText.setText(callInfo.mRemoteName);

        if (!callInfo.mPc) {
            for (ContactsBean.DataBeanX.DataBean bean : ContactsStore.getInstance().contacts) {
                if (bean.getUser_mobile() != null && callInfo.mSn != null) {
                    if (bean.getUser_mobile().equals(callInfo.mSn)) {
                        usernameText.setText(bean.getFull_name());
                        break;
                    }
                }
            }
        }

        if (callInfo.mCallIn) {
            callTypeText.setText(
                    String.format(getString(R.string.calltype_hint),
                            callInfo.mType == YCallInfo.T_CALL_AUDIO ?
                                    getString(R.string.audio) : getString(R.string.video)));
        }else{
            callTypeText.setText(
                    String.format(getString(R.string.call_out_hint),
                            callInfo.mType == YCallInfo.T_CALL_AUDIO ?
                                    getString(R.string.audio) : getString(R.string.video)));
        }

        refuseButton.setOnClickListener(this);
        answerButton.setOnClickListener(this);
        calldropButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent messageEvent) {
        if (messageEvent.getData() == null || messageEvent.getData().equals(callLayout)) {
            Map map = messageEvent.getExtras();
            switch (messageEvent.getMessage()) {
                case MSG_SNAP:
                    callLayout.onSnapResult(map);
                    break;
                default:
                    break;
            }
        }else{
            LogHelper.logDebug("drop message: " +messageEvent.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onBlueToothHeadsetEvent(CallFlag callFlag) {
        LogHelper.logError("bt state :" + callFlag.getFlag());
        callLayout.onCallStateChanged(callFlag.getFlag());

    }

    @Override
    protected void onPause() {
        super.onPause();

        callLayout.switchCamera();

    }

    @Override
    protected void onResume() {
        super.onResume();

        callLayout.refreshInfo();
    }
}
