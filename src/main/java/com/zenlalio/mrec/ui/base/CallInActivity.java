/*
 * Full-screen incoming-call prompt that appears over the lock screen, vibrates, and shows the
 * caller name and call type from a YCallInfo extra. The launcher learns the outcome from the
 * activity result. Accept finishes with RESULT_OK, while reject or the end of an 18-second
 * countdown finishes with RESULT_CANCELED. The activity registers with EventBus in onCreate, then
 * unregisters and cancels the timer in onDestroy. A CallStateEvent with eventType 0 shows a
 * dropped-call toast and closes the prompt.
 */
package com.zenlalio.mrec.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.ui.main.call.YCallInfo;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.VibratorHelper;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.ysip.event.CallStateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallInActivity extends Activity
{
    private CountDownTimer countDownTimer;
    private TextView countdownTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 设置在锁屏界面显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // FLAG_DISMISS_KEYGUARD also dismisses a non-secure keyguard, so the buttons can be used
        // at once.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        SystemUtils.setImmersive(CallInActivity.this, R.layout.callin, R.color.main_blue, R.color.white, false, false);

        // The isRegistered check avoids a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);


        VibratorHelper.vibrate(Constants.shortVibratePattern, -1);
        // The launching intent must carry a YCallInfo under YCallInfo.key; without it tmpCall is
        // null and the next line fails.
        YCallInfo tmpCall = (YCallInfo) getIntent().getSerializableExtra(YCallInfo.key);

        String username = tmpCall.mRemoteName;
        int type = tmpCall.mType;
        ImageView rejectImageView = findViewById(R.id.btn_refuse_call);
        ImageView acceptImageView = findViewById(R.id.btn_answer_call);
        TextView remoteNameTextView = findViewById(R.id.call_username_tv);
        TextView typeTextView = findViewById(R.id.call_calltype_tv);
        countdownTextView = findViewById(R.id.call_countdown_tv);

        startCountDown();
        remoteNameTextView.setText(username);
        // A type of 0 picks the audio label and any other value picks the video label; the label
        // is inserted into the calltype_hint format.
        typeTextView.setText(String.format(getString(R.string.calltype_hint), getString(type == 0 ? R.string.audio : R.string.video)));

        rejectImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CallInActivity.this.setResult(Activity.RESULT_CANCELED);
                CallInActivity.this.finish();
            }
        });

        acceptImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                CallInActivity.this.setResult(Activity.RESULT_OK);
                CallInActivity.this.finish();
            }
        });
    }

    /**
     * The back key does nothing, so the prompt ends only through a button, the timeout or a
     * call-state event.
     */
    @Override
    public void onBackPressed()
    {
    }

    private void startCountDown()
    {
        // Runs for 18 seconds with one-second ticks. Each tick shows whole seconds left by integer
        // division; for example, 12400 ms remaining shows "12S" after the call_wait text. Running
        // out is treated like a reject.
        countDownTimer = new CountDownTimer(18000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                countdownTextView.setText(getString(R.string.call_wait) + " " + millisUntilFinished / 1000 + "S");
            }

            @Override
            public void onFinish()
            {
                CallInActivity.this.setResult(Activity.RESULT_CANCELED);
                CallInActivity.this.finish();
            }
        }.start();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Cancelling stops a pending onFinish from setting a result on, and finishing, an activity
        // that is already destroyed.
        if (countDownTimer != null)
            countDownTimer.cancel();

        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because it shows a toast and finishes the activity. eventType 0
     * closes without calling setResult, so any earlier result, or RESULT_CANCELED if none, is
     * kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallState(CallStateEvent event)
    {
        LogHelper.logError("scall :" + event.eventType);
        if (event.eventType == 0)
        {
            ToastHelper.showToastRes(R.string.call_droped);
            finish();
        }
    }
}
