/*
 * Shows the media settings screen: option rows for snapshot and video resolution, burst count,
 * video quality and segment time, plus watermark text, GPS, tone, broadcast and number-suffix
 * toggles and a colour-mode spinner. Toggle changes write straight into the shared ParamStore
 * parameter object and save it. Clicks on the five option rows go to SetPresenter, which opens a
 * choice dialog, saves the choice and posts an EventBus message; onEventbus turns that message
 * into the row's new text. The watermark text reaches the presenter only in onPause, and the
 * spinner position is saved only in onDestroy. EventBus registration and presenter attachment are
 * made in onCreate and undone in onDestroy.
 */
package com.zenlalio.mrec.ui.main.preview.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.view.widget.ToggleButton;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.location.LocationUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置录音，视频，以及水印相关界面
 */
public class SetActivity extends BaseActivity implements View.OnClickListener, SetView, ToggleButton.StateChangeListener {

    /**
     * Value labels of the five option rows. Each is filled from presenter text when the screen is
     * built and refreshed from EventBus messages after a dialog choice.
     */
    private TextView snapResTv, burstCntTv, videoResTv, videoRateTv, videoPtimeTv;
    private EditText watermarkEt;
    private String watermark;
    private ToggleButton gpsToggle;
    private ToggleButton toneToggle, broadcastToggle, pnumToggle;
    /**
     * Assigned only inside the colour-support branch, which is why onDestroy checks it for null
     * before saving.
     */
    private Spinner colorModeSpinner;
    /**
     * Created and attached in onCreate and detached in onDestroy. Its dialogs and text lookups
     * cast the attached view to Activity.
     */
    SetPresenter<SetView> presenter;

    public static Intent createIntent(Context context) {
        return new Intent(context, SetActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout resource is passed to setImmersive instead of being set here, and the view
        // lookups in onRegisterListener come after this call.
        SystemUtils.setImmersive(this, R.layout.activity_set,
                R.color.main_blue, R.color.white, false, false);
        setTitleStyle(1);
        setTitleRes(R.string.set_media);

        // EventBus throws if an already registered subscriber registers again, hence the check.
        // The guarded unregister in onDestroy is its counterpart.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // The presenter has to be attached before onRegisterListener runs, because that method
        // asks it for option texts and those lookups need the view as an Activity.
        presenter = new SetPresenter<>();
        presenter.attachView(this);

        //初始化监听器
        onRegisterListener();
    }

    /**
     * Looks up each control, fills it from the current ParamStore values and wires its listener.
     */
    @Override
    public void onRegisterListener() {
        snapResTv = findViewById(R.id.snap_resolution_value_tv); //抓拍分辨率设置
        videoResTv = findViewById(R.id.video_resolution_value_tv); //视频分辨率设置
        burstCntTv = findViewById(R.id.burst_cnt_tv); //连拍数设置
        videoRateTv = findViewById(R.id.video_rate_value_tv); //录像质量设置
        videoPtimeTv = findViewById(R.id.video_ptime_tv); //分段时间设置
        watermarkEt = findViewById(R.id.watermark_et); //水印文本

        gpsToggle = findViewById(R.id.gps_tb); //GPS
        // The activity itself listens to the GPS toggle, so GPS changes go through onStateChanged
        // and the presenter rather than through an inline handler like the other toggles.
        gpsToggle.setStateChangeListener(this);
        gpsToggle.setState(ParamStore.getInstance().getParam().mGps > 0);

        toneToggle = findViewById(R.id.tone_tb);
        toneToggle.setState(ParamStore.getInstance().getParam().mTone > 0);
        toneToggle.setStateChangeListener(new ToggleButton.StateChangeListener() {
            @Override
            public void onStateChanged(boolean param) {
                // Stores the flag as 1 or 0 and saves at once. The load above treats any value
                // above 0 as on.
                ParamStore.getInstance().getParam().mTone = param ? 1 : 0;
                ParamStore.getInstance().save();
            }
        });

        broadcastToggle = findViewById(R.id.broadcast_tb); //广播状态
        broadcastToggle.setState(ParamStore.getInstance().getParam().mBroadcast  > 0);
        broadcastToggle.setStateChangeListener(new ToggleButton.StateChangeListener() {
            @Override
            public void onStateChanged(boolean param) {
                ParamStore.getInstance().getParam().mBroadcast = param ? 1 : 0;
                ParamStore.getInstance().save();
            }
        });

        pnumToggle = findViewById(R.id.pnum_tb); //PNUM号
        pnumToggle.setState(ParamStore.getInstance().getParam().mPnumWatermark > 0);
        pnumToggle.setStateChangeListener(new ToggleButton.StateChangeListener() {
            @Override
            public void onStateChanged(boolean param) {
                ParamStore.getInstance().getParam().mPnumWatermark = param ? 1 : 0;
                ParamStore.getInstance().save();
                // Besides saving the flag, this sends the number suffix to the native layer, or
                // clears it there, through the presenter.
                presenter.setPnumWatermark(param);
            }
        });
        final TextView pnum = findViewById(R.id.pnum_et);
        // Shows at most the last six characters of the stored user name, or no text when the user
        // name is null.
        pnum.setText(presenter.getPnumSuffix());

        //绑定点击事件
        snapResTv.setOnClickListener(this);
        videoResTv.setOnClickListener(this);
        burstCntTv.setOnClickListener(this);
        videoRateTv.setOnClickListener(this);
        videoPtimeTv.setOnClickListener(this);

        //设置默认显示参数
        watermark = ParamStore.getInstance().getParam().mWatermark;
        // A null watermark shows as empty text, and for existing text the cursor is moved to its
        // end.
        watermarkEt.setText((watermark==null)? "" : watermark);
        if (watermark != null) {
            watermarkEt.setSelection(watermark.length());
        }

        // These option codes are shared with SetPresenter: 1 snapshot resolution, 2 video
        // resolution, 3 burst count, 4 video quality, 5 segment time.
        videoRateTv.setText(presenter.getOptionValueText(4));
        videoResTv.setText(presenter.getOptionValueText(2));
        videoPtimeTv.setText(presenter.getOptionValueText(5));
        burstCntTv.setText(presenter.getOptionValueText(3));
        snapResTv.setText(presenter.getOptionValueText(1));

        // isColorCorrectSupported returns true unconditionally, so the colour row is always shown
        // and the spinner field is always set.
        if (presenter.isColorCorrectSupported()) {
            findViewById(R.id.ll_color_correct).setVisibility(View.VISIBLE);
            colorModeSpinner = findViewById(R.id.rg_sp);
            // The stored colour mode is used directly as the spinner position.
            colorModeSpinner.setSelection(ParamStore.getInstance().getParam().mColorMode);
        }
    }

    @Override
    public void initView(View view) {
        super.initView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        LogHelper.logError("onPause");
        // The watermark is committed when the screen loses focus. The presenter saves and forwards
        // it only if the trimmed text differs from the stored value, but it re-sends the
        // number-suffix state on every call.
        presenter.setWatermark(watermarkEt.getText().toString().trim());
        super.onPause();
    }

    @Override
    protected void onStop() {
        LogHelper.logError("onStop");
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        LogHelper.logError("onDestory");
        if (colorModeSpinner != null) {
            // The colour mode is saved only if the spinner position differs from the stored value,
            // which avoids a needless save.
            if (colorModeSpinner.getSelectedItemPosition() != ParamStore.getInstance().getParam().mColorMode) {
                ParamStore.getInstance().getParam().mColorMode = colorModeSpinner.getSelectedItemPosition();
                ParamStore.getInstance().save();
            }
        }
        presenter.detachView();
        if(EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread because it sets TextView text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        // An event that carries a data object is applied only when that object is this activity.
        // An event with null data is applied by any subscriber.
        if (event.getData() != null) {
            if (event.getData().equals(this)) {
                //self, apply.
            }else{
                LogHelper.logDebug("drop message: " + event.getMessage());
                return;
            }
        }
        // SetPresenter stores each message's text in the extras map with the message itself as the
        // key, which the casts below rely on.
        EventbusMessage msg = event.getMessage();
        switch (msg) {
            case MSG_SET_BURST:
                burstCntTv.setText((String) event.getExtras().get(EventbusMessage.MSG_SET_BURST));
                break;
            case MSG_SET_SNARES:
                snapResTv.setText((String) event.getExtras().get(EventbusMessage.MSG_SET_SNARES));
                break;
            case MSG_SET_VIDEORES:
                videoResTv.setText((String) event.getExtras().get(EventbusMessage.MSG_SET_VIDEORES));
                break;
            case MSG_SET_VIDQUALITY:
                videoRateTv.setText((String) event.getExtras().get(EventbusMessage.MSG_SET_VIDQUALITY));
                break;
            case MSG_SET_VIDPACKTIME:
                videoPtimeTv.setText((String) event.getExtras().get(EventbusMessage.MSG_SET_VIDPACKTIME));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.snap_resolution_value_tv:
                presenter.onSnapClicked();
                break;
            case R.id.video_resolution_value_tv:
                presenter.onVideoResClicked();
                break;
            case R.id.burst_cnt_tv:
                presenter.onBurstClicked();
                break;
            case R.id.video_rate_value_tv:
                presenter.onVideoRateClicked();
                break;
            case R.id.video_ptime_tv:
                presenter.onPtimeClicked();
                break;
            // Only logs the toggle state. GPS changes are handled in onStateChanged.
            case R.id.gps_tb:
                LogHelper.logError("state:" + gpsToggle.getState());
                break;
            default:
                break;

        }
    }

    @Override
    public void onStateChanged(boolean param) {
        presenter.setGps(param);
        if(param && !LocationUtils.isLocationEnabled(this)) {
            LocationUtils.openLocationSettings(this, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the location settings opened above, the toggle is switched back off if
        // location is still disabled.
        if (requestCode == 100) {
            if (!LocationUtils.isLocationEnabled(this)) {
                gpsToggle.setState(false);
            }
        }
    }
}
