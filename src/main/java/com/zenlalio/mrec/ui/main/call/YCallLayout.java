/*
 * Shows the in-call camera preview and its controls: taps on its buttons become calls on a
 * PreviewPresenter, and the presenter reports back through the CallView callbacks such as
 * showStatus, showRinging, hideRinging and finishCall. The constructor inflates call_layout,
 * creates and initialises the presenter, binds views and then attaches listeners, and that order
 * matters because binding reads presenter values. For calls whose info has mType 2, the local and
 * remote surfaces form a picture-in-picture pair. A tap swaps them, a drag moves the small one,
 * and a vertical swipe elsewhere zooms. A checked screen-lock box blocks user clicks and touches,
 * and setInfo must run before onCallStateChanged or switchCamera.
 */
package com.zenlalio.mrec.ui.main.call;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.ylcamera.CameraController;
import com.zenlalio.mrec.comm.ylmp4.RecordConfig;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.main.preview.set.SetActivity;
import com.zenlalio.mrec.ui.main.preview.storage.StorageActivity;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.ui.view.widget.CircleBorderTransformation;
import com.zenlalio.mrec.utils.ScreenUtils;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.location.BaiduLocator;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.network.NetworkUtils;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Preview界面
 */
public class YCallLayout extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, CallView {

    /**
     * 预览界面的隐藏按键区域，包括对录像，拍照等的提示信息
     */
    private LinearLayout callControlLayout;
    /**
     * Panel holding the three record-mode buttons (local, all, cloud); startRecord and every
     * unlocked touch-down hide it again.
     */
    private RelativeLayout videoControlLayout;
    /**
     * Created in the constructor and detached in release; every camera, recording and call action
     * of this layout goes through it.
     */
    private PreviewPresenter<CallView> presenter;
    /**
     * Local mute state, flipped by the mute button and pushed to the presenter, with the button
     * icon following it.
     */
    private boolean muted;
    private ImageView muteImage;
    private TextView lostRecTimeText;
    private TextView lostSpaceText;
    private TextView resolutionText;
    private ImageView storageImage = null;
    private ImageView audioImage = null;
    private ImageView recordImage = null;
    private ImageView snapImage = null;
    private ImageView recTypeImage = null;
    private CheckBox settingCheckBox = null;
    private CheckBox cameraCheckBox = null;
    private CheckBox flashCheckBox = null;
    /**
     * True after presenter.toggleRecording succeeded in startRecord; the record and audio cases of
     * onClick click the other button first so that this and audioRecording are not both set.
     */
    private boolean recording = false;
    private boolean audioRecording = false;


    /**
     * 预览尺寸及预览界面的切换
     */
    private YCallSurfaceView localSurface = null;   //本地预览的view
    private YRemoteSurface remoteSurface = null;    //远程预览的view
    /**
     * 录制相关：模式（录制时），状态（录制暂停等）
     */
    private RecordConfig recordConfig = new RecordConfig();
    private TextView pnumWatermarkText = null;
    private TextView watermarkText = null;
    private TextView gpsText = null;
    private TextView focusText = null;
    private TextView recTimeText = null;
    private LinearLayout recTimeLayout = null;
    private LinearLayout controlLayout = null;
    private RelativeLayout controlContainer = null;
    private ImageView hangupImage = null;
    private TextView callTimeText = null;
    private TextView callNameText = null;
    private CheckBox lockScreenCheckBox = null;
    private LinearLayout spaceLayout = null;
    private ImageView markImage = null;

    /**
     * 获得焦点涉及到的属性
     */
    private float touchStartY;
    private float touchStartX;
    /**
     * 分辨率相关控制
     */


    private boolean localMode = true;
    /**
     * Remote device type copied from YCallInfo.mdevtype in setInfo; with 5 both surfaces are
     * swapped by resizing, with any other value the remote one goes through
     * presenter.switchPreviewLayout.
     */
    private int deviceType = 5;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Lowest bottom edge a dragged floating view may reach: screen height minus 60 dp minus the
     * status bar height, computed in bindViews.
     */
    private int maxTop = 0;
    /**
     * Size of the floating preview in pixels (108 x 192 dp); the drag clamping in onTouch assumes
     * the dragged view has exactly this size.
     */
    private int smallWidth = 0;
    private int smallHeight = 0;

    /**
     * Whether the controls were visible at the last ACTION_DOWN; ACTION_UP uses it to restart the
     * presenter timer only when that touch revealed the controls.
     */
    private boolean controlsVisible = false;
    /**
     * Set once a move exceeds 10 px, so the following ACTION_UP is not taken as a tap that swaps
     * the surfaces.
     */
    private boolean dragged = false;
    /**
     * Id of the surface currently floating on top; it stays 0 until setInfo arranges a call with
     * mType 2, and onTouch uses it to tell dragging from zooming.
     */
    private int topViewId = 0;
    private YCallInfo callInfo;

    public YCallLayout(Context context) {
        this(context, null);
    }

    public YCallLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YCallLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public YCallLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        //1.再加载布局
        View view = LayoutInflater.from(context).inflate(R.layout.call_layout, this, true);

        //2.初始化上下文
        presenter = new PreviewPresenter<CallView>();                      //当前对应的presenter
        // The presenter must be attached and initialised with recordConfig before bindViews, which
        // reads its save path, resolution, file name, watermark position and user name tail.
        presenter.attachView(this);
        presenter.initPreview(recordConfig);
        if (callInfo != null)
            presenter.setCallInfo(callInfo);
        //3.绑定UI窗口
        bindViews(view);

        //4.设置视图监听器
        setListeners();

        //5.执行额外的初始化的操作
        onInitComplete();
    }

    /**
     * Looks up every child view, fills the labels from ParamStore and the presenter, shows the
     * last recorded file as a thumbnail and measures the screen sizes used for the floating
     * preview. setListeners relies on the fields set here.
     */
    public void bindViews(View view) {
        localSurface = (YCallSurfaceView) view.findViewById(R.id.call_localsurface);
        localSurface.setPresenter(presenter);

        remoteSurface = (YRemoteSurface) view.findViewById(R.id.call_remotesf);
        if (callInfo != null)
            remoteSurface.setInfo(callInfo);
        storageImage = (ImageView) view.findViewById(R.id.storage);
        audioImage = (ImageView) view.findViewById(R.id.audio);
        recordImage = (ImageView) view.findViewById(R.id.record);
        snapImage = (ImageView) view.findViewById(R.id.snap);
        recTypeImage = (ImageView) view.findViewById(R.id.rec_type_iv);
        settingCheckBox = (CheckBox) view.findViewById(R.id.pre_set_cb);
        cameraCheckBox = (CheckBox) view.findViewById(R.id.pre_camera);
        flashCheckBox = (CheckBox) view.findViewById(R.id.pre_flash_cb);

        watermarkText = (TextView) view.findViewById(R.id.pre_water_tv);
        gpsText = (TextView) view.findViewById(R.id.pre_gps_tv);
        focusText = (TextView) view.findViewById(R.id.pre_focus_tv);
        recTimeText = (TextView) view.findViewById(R.id.pre_rectime_tv);
        controlLayout = (LinearLayout) view.findViewById(R.id.pre_control_ll);
        pnumWatermarkText = (TextView) view.findViewById(R.id.pre_pnumwater_tv);

        hangupImage = (ImageView) view.findViewById(R.id.pre_calldrop_iv);
        callTimeText = (TextView) view.findViewById(R.id.pre_call_timetv);
        callNameText = (TextView) view.findViewById(R.id.pre_call_name);
        lockScreenCheckBox = (CheckBox) view.findViewById(R.id.pre_lockscreen_cb);
        handsfreeImage = (ImageView) view.findViewById(R.id.call_hf);
        spaceLayout = (LinearLayout) view.findViewById(R.id.pre_spacely);
        lostRecTimeText = (TextView) view.findViewById(R.id.pre_lost_rec_timetv);
        lostSpaceText = (TextView) view.findViewById(R.id.pre_lost_spacetv);
        resolutionText = (TextView) view.findViewById(R.id.pre_resolution);
        markImage = (ImageView) view.findViewById(R.id.pre_mark_cb);

        // Each label is a string-resource prefix followed by a presenter value; refreshInfo
        // rebuilds the same texts after the settings change.
        lostSpaceText.setText(getContext().getString(R.string.space_last) + presenter.getSavePath());
        resolutionText.setText(getContext().getString(R.string.resolution) + presenter.getResolutionLabel());
        lostRecTimeText.setText(getContext().getString(R.string.rec_lasttime) + presenter.getFileName() + getContext().getString(R.string.hour));

        watermarkText.setText(ParamStore.getInstance().getParam().mWatermark);
        gpsText.setVisibility(ParamStore.getInstance().getParam().mGps > 0 ? VISIBLE : GONE);
        pnumWatermarkText.setVisibility(ParamStore.getInstance().getParam().mPnumWatermark > 0 ? VISIBLE : GONE);
        // The presenter's watermark position is applied directly as a View visibility constant.
        watermarkText.setVisibility(presenter.getWatermarkPosition());//请求数据库设置觉得位置
        pnumWatermarkText.setText(presenter.getUsernameTail());
        // Shows the last known location at once rather than waiting for the next location event; a
        // null location leaves the GPS text unset.
        onLocationEvent(BaiduLocator.getInstance(getContext()).getLastLocation());

        recTimeLayout = (LinearLayout) view.findViewById(R.id.pre_rectime_ll);
        // The storage button shows the last recorded file when it still exists on disk: a circular
        // bordered Glide thumbnail for any file, except that names ending in .wav (any case) get
        // the fixed audio icon instead.
        String fileName = ParamStore.getInstance().getParam().mLastFile;
        if (fileName != null && new File(fileName).exists()) {
            if (!fileName.toLowerCase().endsWith(".wav")) {
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .transform(new CircleBorderTransformation(2F, getResources().getColor(R.color.white)));

                Glide.with(this)
                        .load(fileName)
                        .apply(options)
                        .into(storageImage);
            } else
                storageImage.setImageResource(R.drawable.bf_audio);
        }

        videoControlLayout = (RelativeLayout) view.findViewById(R.id.pre_rl_video_control);
        // The three record-mode buttons are registered here rather than in setListeners; each one
        // sets recordMode and calls startRecord.
        view.findViewById(R.id.pre_reclocal_cb).setOnClickListener(this);
        view.findViewById(R.id.pre_recall_cb).setOnClickListener(this);
        view.findViewById(R.id.pre_reccloud_cb).setOnClickListener(this);

        controlContainer = (RelativeLayout) view.findViewById(R.id.rl_control);
        callControlLayout = (LinearLayout) view.findViewById(R.id.call_ctrll);
        muteImage = (ImageView) view.findViewById(R.id.call_muteiv);


        // Screen metrics feed the floating preview: for example, a 2340 px tall screen at density
        // 3.0 with a 72 px status bar gives maxTop = 2340 − 180 − 72 = 2088 and a small view of
        // 324 x 576 px.
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        screenHeight = ScreenUtils.getScreenHeight(getContext());
        maxTop = screenHeight - ScreenUtils.dpToPx(getContext(), 60F) - getStatusBarHeight();
        smallWidth = ScreenUtils.dpToPx(getContext(), 108F);
        smallHeight = ScreenUtils.dpToPx(getContext(), 192F);
        LogHelper.logError(screenWidth + "X" + screenHeight + "   " + smallWidth + "X" + smallHeight + "     " + maxTop + " " + getStatusBarHeight());
    }

    /**
     * Reads the platform's status_bar_height dimension resource and returns it in pixels.
     */
    private int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return getResources().getDimensionPixelSize(resourceId);

    }

    /**
     * Receives location updates as an EventBus subscriber on the posting thread and is also called
     * once from bindViews with the last known fix. It formats the coordinates for the GPS label
     * and hands them to the presenter.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onLocationEvent(BDLocation bdLocation) {
        if (bdLocation == null)
            return;

        // Six decimals, then the sign becomes a hemisphere letter: latitude −33.8688 and longitude
        // 151.2093 give "E 151.209300  S 33.868800", longitude first.
        String lat = String.format("%.6f", bdLocation.getLatitude());
        String lng = String.format("%.6f", bdLocation.getLongitude());
        lng = lng.contains("-") ? "W " + lng.replace("-", "") : "E " + lng;
        lat = lat.contains("-") ? "S " + lat.replace("-", "") : "N " + lat;
        lat = lng + "  " + lat;
        gpsText.setText(lat);
        // The presenter gets the formatted text, whether the GPS label is shown, and city,
        // district and street joined with no separator.
        presenter.setLocation(lat, gpsText.getVisibility() == VISIBLE, bdLocation.getCity() + bdLocation.getDistrict() + bdLocation.getStreet());

    }

    /**
     * Must run after bindViews. The layout itself gets the touch listener here, while the two
     * surfaces get it only in setInfo for calls with mType 2.
     */
    public void setListeners() {
        storageImage.setOnClickListener(this);
        settingCheckBox.setOnClickListener(this);
        cameraCheckBox.setOnClickListener(this);
        recordImage.setOnClickListener(this);
        snapImage.setOnClickListener(this);
        flashCheckBox.setOnClickListener(this);
        if (audioImage != null)
            audioImage.setOnClickListener(this);
        // The lock box uses a checked-change listener, so locking hides the controls through
        // onCheckedChanged rather than through onClick.
        lockScreenCheckBox.setOnCheckedChangeListener(this);
        markImage.setOnClickListener(this);
        handsfreeImage.setOnClickListener(this);
        muteImage.setOnClickListener(this);
        setOnTouchListener(this);
    }

    private ImageView handsfreeImage;
    /**
     * True only while clickInternally runs, which lets programmatic clicks pass the screen-lock
     * check in onClick.
     */
    private boolean internalClick = false;

    /**
     * Performs a click that is not blocked by the screen lock; the finally block clears the flag
     * even if the click throws, so later user clicks are gated again.
     */
    private void clickInternally(View v) {
        internalClick = true;
        try {
            v.performClick();
        } finally {
            internalClick = false;
        }
    }

    @Override
    public void onClick(View v) {
        // While the screen-lock box is checked, every user click is ignored. Clicks issued through
        // clickInternally, and the performClick calls they lead to below, still run.
        if (lockScreenCheckBox.isChecked() && !internalClick)
            return;
        switch (v.getId()) {
            case R.id.call_muteiv:
                muted = !muted;
                muteImage.setImageResource(muted ? R.drawable.call_mute : R.drawable.call_mute0);
                presenter.setMute(muted);
                break;
            case R.id.call_hf:
                // toggleSpeakerphone returns the new speakerphone state, which picks the icon.
                boolean enabled = presenter.toggleSpeakerphone();
                handsfreeImage.setImageResource(enabled ? R.drawable.call_hf1 : R.drawable.call_hf);
                break;
            case R.id.pre_set_cb://设置
                // snapImage stays unclickable from a successful snapshot until onSnapResult, so
                // opening settings is refused with a toast while a snapshot is pending.
                if (!snapImage.isClickable())
                    ToastHelper.showToastRes(R.string.snaping);
                else {
                    Intent intent = SetActivity.createIntent(getContext());
                    getContext().startActivity(intent);
                }
                break;

            case R.id.pre_camera://摄像头切换
                // After a successful camera switch the zoom label resets to "x1" and is hidden,
                // and flash is enabled unless the camera id is 1.
                if (presenter.startCamera()) {
                    focusText.setText("x1");
                    focusText.setVisibility(View.INVISIBLE);
                    if (CameraController.getInstance().getCameraId() == 1) {//如果是前置不允许打开闪光灯
                        flashCheckBox.setEnabled(false);
                    } else
                        flashCheckBox.setEnabled(true);
                }
                break;

            case R.id.pre_flash_cb://闪光灯打开
                presenter.toggleFlash();
                break;

            case R.id.pre_mark_cb://形成标记
                // A true result from togglePause is shown as a marked file, false as unmarked,
                // each with its own icon and toast.
                if (presenter.togglePause()) {
                    ToastHelper.showToastRes(R.string.file_mark);
                    markImage.setImageResource(R.drawable.rec_mark);
                } else {
                    markImage.setImageResource(R.drawable.rec_unmark);
                    ToastHelper.showToastRes(R.string.file_unmark);
                }
                break;

            // The mode buttons only differ in the recordMode they store before startRecord.
            case R.id.pre_reclocal_cb://本地录像，启动录像(3选1)
                recordConfig.recordMode = 0;
                startRecord();
                break;

            case R.id.pre_recall_cb://全部录像,启动录像(3选1)
                recordConfig.recordMode = 2;
                startRecord();
                break;

            case R.id.pre_reccloud_cb://云端录像
                recordConfig.recordMode = 1;
                startRecord();
                break;

            case R.id.storage://跳转到file处
                Intent intent = StorageActivity.newIntent(getContext());
                getContext().startActivity(intent);
                break;
            case R.id.snap:
                snapImage.setImageResource(R.drawable.snap1);
                if (!presenter.takeSnapshot()) {
                    snapImage.setImageResource(R.drawable.snap);
                    ToastHelper.showToastRes(R.string.snap_fail);
                } else
                    snapImage.setClickable(false);
                break;
            case R.id.record:

                // Any audio recording is stopped first by clicking the audio button, which runs
                // the whole audio case below before video starts or stops.
                if (audioRecording)
                    audioImage.performClick();
                // Stopping resets the timer text, hides the mark button and timer, restores the
                // icon, and then shows the last recorded file as a round thumbnail if it exists.
                if (recording) {
                    presenter.toggleRecording();
                    recording = !recording;
                    markImage.setVisibility(GONE);
                    recTimeLayout.setVisibility(GONE);
                    recTimeText.setText("00:00");
                    recordImage.setImageResource(R.drawable.record);
                    ToastHelper.showToastRes(R.string.rec_end);

                    String fileName1 = ParamStore.getInstance().getParam().mLastFile;
                    if (fileName1 != null && new File(fileName1).exists()) {
                        Glide.with(this)
                                .load(fileName1)
                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .into(storageImage);
                    }
                } else {
                    // The main record button always starts in local mode (0).
                    recordConfig.recordMode = 0;
                    startRecord();
                }
                break;
            case R.id.audio: {
                // A running video recording is stopped first through the record case, keeping the
                // two recordings apart.
                if (recording)
                    recordImage.performClick();
                // updateCallState is asked to start when audio is off and to stop when it is on;
                // the flag, toast, icon and timer row change only when it returns true.
                if (presenter.updateCallState(!audioRecording, true)) {
                    audioRecording = !audioRecording;
                    ToastHelper.showToastRes(audioRecording ? R.string.start_aud_rec : R.string.stop_aud_rec);
                    audioImage.setImageResource(audioRecording ? R.drawable.record_audio : R.drawable.record_audiooff);
                    recTimeLayout.setVisibility(audioRecording ? VISIBLE : GONE);
                    if (!audioRecording)
                        storageImage.setImageResource(R.drawable.bf_audio);
                }
            }
            break;
        }
    }

    /**
     * Hides the mode panel, refuses to start when storage is short, and for modes 1 and 2 also
     * requires a network and a configured RTMP target. Only then does it toggle recording through
     * the presenter and update the UI.
     */
    private void startRecord() {
        videoControlLayout.setVisibility(GONE);
        if (!SystemUtils.hasEnoughStorage()) {
            ToastHelper.showToastRes(R.string.space_notenough);
            return;
        }

        if (recordConfig.recordMode != 0) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastHelper.showToastRes(R.string.net_error);
                return;
            } else if (!presenter.isRtmpConfigured()) {
                ToastHelper.showToastRes(R.string.paramgeting);
                return;
            } else {
                String netWorkType = NetworkUtils.getNetworkTypeName(getContext());
                // A network type other than "wifi" only triggers a mobile-data warning; recording
                // still starts.
                if (netWorkType != null && !netWorkType.equals("wifi"))
                    ToastHelper.showToastRes(R.string.cloud_mobile_data_hint);
            }
        }

        // Only a true result flips recording. The type icon then follows recordMode, and the mark
        // button starts unmarked.
        if (presenter.toggleRecording()) {
            recording = !recording;
            recTimeLayout.setVisibility(View.VISIBLE);
            recordImage.setImageResource(R.drawable.record_start);
            switch (recordConfig.recordMode) {
                case 0:
                    recTypeImage.setImageResource(R.drawable.rec_location0);
                    break;
                case 1:
                    recTypeImage.setImageResource(R.drawable.rec_cloud0);
                    break;
                case 2:
                    recTypeImage.setImageResource(R.drawable.rec_all0);
                    break;
            }
            ToastHelper.showToastRes(R.string.rec_start);
            markImage.setImageResource(R.drawable.rec_unmark);
            markImage.setVisibility(VISIBLE);
        } else
            ToastHelper.showToastRes(R.string.rec_fail);
    }

    /**
     * Handles taps, drags and swipes for the layout and, in calls with mType 2, for both surfaces.
     * A tap on the small surface swaps it with the full one, a drag on it moves it within the
     * screen, and vertical swipes elsewhere change zoom.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With the screen locked, every touch is consumed with a toast and nothing else happens.
        if (lockScreenCheckBox.isChecked()) {
            ToastHelper.showToastRes(R.string.screen_locked);
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                dragged = false;
                // Touch-down toggles the controls; when they are hidden, touching the floating
                // view does not reveal them, so it can be dragged or tapped without the controls
                // popping up.
                controlsVisible = controlLayout.getVisibility() == View.VISIBLE;

                if (!controlsVisible) {
                    if (v.getId() != topViewId) {
                        controlLayout.setVisibility(View.VISIBLE);
                        hangupImage.setVisibility(View.VISIBLE);
                        callControlLayout.setVisibility(View.VISIBLE);
                        spaceLayout.setVisibility(View.VISIBLE);
                        lockScreenCheckBox.setVisibility(VISIBLE);
                    }
                } else {
                    spaceLayout.setVisibility(View.INVISIBLE);
                    controlLayout.setVisibility(View.INVISIBLE);
                    hangupImage.setVisibility(View.INVISIBLE);
                    callControlLayout.setVisibility(View.INVISIBLE);
                    lockScreenCheckBox.setVisibility(View.INVISIBLE);
                }
                if (videoControlLayout.getVisibility() == View.VISIBLE)
                    videoControlLayout.setVisibility(GONE);
                // The presenter timer is stopped on every touch-down and restarted at touch-up
                // only when this touch revealed the controls.
                presenter.stopTimer();

                //y轴上的变化超过一定距离，更改焦距的z
                touchStartY = event.getY();
                touchStartX = event.getX();
                if (focusText != null) {
                    focusText.setVisibility(View.VISIBLE);
                    focusText.setTextColor(getContext().getResources().getColor(R.color.white));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!controlsVisible) {
                    presenter.startTimer();

                }
                if (focusText != null)
                    focusText.setTextColor(getResources().getColor(R.color.gray1));//灰色
                // A touch that never passed the 10 px drag threshold counts as a tap; only a tap
                // on the surface that is currently small swaps the two surfaces.
                if (!dragged) {
                    if (v.getId() == R.id.call_localsurface) {
                        LogHelper.logDebug("y mode = " + localMode + ":" + deviceType);
                        // Local becomes full screen and remote becomes small for device type 5, or
                        // is laid out by switchPreviewLayout otherwise; remote then goes to the
                        // front and becomes the draggable view.
                        if (localMode) {
                            localMode = false;

                            presenter.resizePreview(localSurface, screenWidth, screenHeight, controlContainer);
                            if (deviceType == 5)
                                presenter.resizePreview(remoteSurface, smallWidth, smallHeight, controlContainer);
                            else
                                presenter.switchPreviewLayout(remoteSurface, false, controlContainer);
                            remoteSurface.bringToFront();
                            topViewId = remoteSurface.getId();

                        }
                    } else if (v.getId() == R.id.call_remotesf) {
                        LogHelper.logDebug("r mode = " + localMode + ":" + deviceType);
                        // The reverse swap: local shrinks to the small size and comes to the
                        // front, and the remote view returns to full size or to its switched
                        // layout.
                        if (!localMode) {
                            localMode = true;

                            presenter.resizePreview(localSurface, smallWidth, smallHeight, controlContainer);
                            if (deviceType == 5)
                                presenter.resizePreview(remoteSurface, screenWidth, screenHeight, controlContainer);
                            else
                                presenter.switchPreviewLayout(remoteSurface, true, controlContainer);
                            localSurface.bringToFront();
                            topViewId = localSurface.getId();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE://滑动事件
                // Only the floating view can be dragged; it moves by the offset from the
                // touch-down point once either axis exceeds 10 px.
                if (v.getId() == topViewId) {
                    float moveX = event.getX() - touchStartX;
                    float moveY = event.getY() - touchStartY;
                    if (Math.abs(moveX) > 10 || Math.abs(moveY) > 10) {
                        dragged = true;
                        int left = (int) (v.getLeft() + moveX);
                        int right = left + smallWidth;
                        int top = (int) (v.getTop() + moveY);
                        int bottom = top + smallHeight;
                        Log.e("kid", "Drag:" + left + ":" + right + ":" + top + ":" + bottom);
                        // Clamping keeps the view on screen: with screenWidth 1080 and smallWidth
                        // 324, a left of 900 gives right 1224, so right becomes 1080 and left 756;
                        // top and bottom are clamped the same way against 0 and maxTop.
                        if (left < 0) {
                            left = 0;
                            right = left + smallWidth;
                        } else if (right > screenWidth) {
                            right = screenWidth;
                            left = right - smallWidth;
                        }

                        if (top < 0) {
                            top = 0;
                            bottom = top + smallHeight;
                        } else if (bottom > maxTop) {
                            bottom = maxTop;
                            top = bottom - smallHeight;
                        }
                        v.layout(left, top, right, bottom);
                    }
                } else {
                    // Zoom is not adjusted on camera id 1. Each 50 px of vertical travel is one
                    // step: moving down calls adjustZoom(false), moving up adjustZoom(true), and
                    // the label shows the returned level.
                    if (CameraController.getInstance().getCameraId() == 1)
                        break;
                    float moveY = event.getY();
                    if (moveY - touchStartY > 50) {
                        touchStartY = moveY;
                        focusText.setText("x" + (presenter.adjustZoom(false)));
                    } else if (touchStartY - moveY > 50) {
                        touchStartY = moveY;
                        focusText.setText("x" + (presenter.adjustZoom(true)));
                    }
                }
                break;
        }
        // Every event is consumed, so the move and up events of the same gesture keep arriving
        // here.
        return true;
    }

    @Override
    public void showStatus(String text) {
        this.recTimeText.setText(text);
    }

    @Override
    public void showRinging() {

        // Hides the controls and zoom label while ringing; the lock box stays visible when
        // checked, so a locked screen can still be unlocked.
        controlLayout.setVisibility(View.INVISIBLE);
        spaceLayout.setVisibility(View.INVISIBLE);
        hangupImage.setVisibility(View.INVISIBLE);
        callControlLayout.setVisibility(View.INVISIBLE);
        focusText.setVisibility(INVISIBLE);
        if (!lockScreenCheckBox.isChecked())
            lockScreenCheckBox.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showToast(String s) {
        // Presenter messages are written into the call time label rather than shown as a toast.
        callTimeText.setText(s);
    }

    @Override
    public void hideRinging() {
        // Posted to the record button's queue so the check runs after pending UI work. When
        // isRecordingState(recording) returns false, the record button is clicked through
        // clickInternally, which works even with the screen locked, and the mark icon is refreshed
        // from refreshPaused.
        recordImage.post(new Runnable() {
            @Override
            public void run() {
                if (!presenter.isRecordingState(recording))
                    clickInternally(recordImage);
                boolean paused = presenter.refreshPaused();
                markImage.setImageResource(paused ? R.drawable.rec_mark : R.drawable.rec_unmark);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LogHelper.logDebug("ischeck: " + isChecked);
        if (isChecked) {
            controlLayout.setVisibility(INVISIBLE);
            hangupImage.setVisibility(INVISIBLE);
            spaceLayout.setVisibility(INVISIBLE);
            callControlLayout.setVisibility(INVISIBLE);
        } else {
            controlLayout.setVisibility(VISIBLE);
            hangupImage.setVisibility(VISIBLE);
            spaceLayout.setVisibility(VISIBLE);
            callControlLayout.setVisibility(VISIBLE);
            presenter.startTimer();
        }
    }

    /**
     * Stops a running audio recording without the UI toast path, then detaches the presenter
     * before releasing the remote and local surfaces.
     */
    public void release() {
        if (audioRecording) {
            presenter.updateCallState(false, false);
            audioRecording = false;
            recTimeLayout.setVisibility(GONE);
            recTimeText.setText("00:00");
            audioImage.setImageResource(R.drawable.record_audiooff);
        }
        presenter.detachView();
        remoteSurface.release();
        localSurface.release();
    }

    public void onCallStateChanged(int type) {
        // Requires setInfo to have set callInfo. The presenter gets the state, mPc, and whether
        // the call has mType 0.
        presenter.onCallState(type, callInfo.mPc, callInfo.mType == 0);
        // State 3 resets the call timer text, shows the call-type hint (audio icon for mType 0,
        // video otherwise) and the remote name, then starts the presenter timer.
        if (type == 3) {
            callTimeText.setText("00:00");
            ((ImageView) findViewById(R.id.iv_calltype)).setImageResource(callInfo.mType == 0 ? R.drawable.call_audio_hint : R.drawable.call_video_hint);
            findViewById(R.id.ll_calltime).setVisibility(View.VISIBLE);
            callNameText.setText(callInfo.mRemoteName);
            // Names of four characters or fewer get letter spacing of 0.5 em.
            if (callInfo.mRemoteName.length() <= 4)
                callNameText.setLetterSpacing(0.5f);
            callNameText.setVisibility(View.VISIBLE);
            presenter.startTimer();
        }
    }


    /**
     * Stores the call info, shares it with the presenter and the remote surface, and for mType 2
     * sets up picture-in-picture with the local surface small on top and both surfaces listening
     * for touches.
     */
    public void setInfo(YCallInfo info) {

        /**
         * 获取当前通话对方使用的设备类型，以便对录像界面调整
         */

        callInfo = info;
        deviceType = info.mdevtype;
        if (presenter != null)
            presenter.setCallInfo(callInfo);
        if (remoteSurface != null)
            remoteSurface.setInfo(callInfo);
        if (callInfo.mType == 2) {
            remoteSurface.setVisibility(VISIBLE);
            localSurface.setOnTouchListener(this);
            remoteSurface.setOnTouchListener(this);
            presenter.resizePreview(localSurface, smallWidth, smallHeight, controlContainer);
            localSurface.bringToFront();
            // Only for a remote device type other than 5 is the remote surface given the switched
            // layout; for type 5 it keeps its size from call_layout.
            if (deviceType != 5)
                presenter.switchPreviewLayout(remoteSurface, true, controlContainer);
            topViewId = localSurface.getId();
        }
    }

    @Override
    public void finishCall() {
        if (recording)
            clickInternally(recordImage);
    }

    /**
     * Ends a snapshot started from the snap button: restores its icon and clickability. A null map
     * means failure; otherwise the saved file under EventbusMessage.MSG_SNAP becomes the round
     * storage thumbnail.
     */
    public void onSnapResult(Map data) {
        snapImage.setImageResource(R.drawable.snap);
        if (data == null)
            ToastHelper.showToastRes(R.string.snap_fail);
        else {
            String fileName = (String) data.get(EventbusMessage.MSG_SNAP);
            ToastHelper.showToastRes(R.string.snap_suc);
            Glide.with(this)
                    .load(fileName)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(storageImage);
        }
        snapImage.setClickable(true);
    }

    /**
     * Empty hook, called as the last step of the constructor.
     */
    public void onInitComplete() {

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Only logs the new visibility value.
        LogHelper.logDebug("onVisibilityChanged:" + visibility);
    }

    public void setPreviewEnabled(boolean connected) {
        // Forwards the connection flag to the presenter's Bluetooth handler.
        presenter.onBluetoothConnectionChanged(connected);
    }

    public void switchCamera() {
        // Restarts the preview only for calls with mType 0 and needs callInfo to be set.
        if (callInfo.mType == 0)
            presenter.restartPreview();
    }

    /**
     * Re-initialises the presenter with the same recordConfig and refreshes the labels and
     * watermark visibilities that bindViews first set, plus the zoom label from the presenter's
     * current level.
     */
    public void refreshInfo() {
        presenter.initPreview(recordConfig);
        lostRecTimeText.setText(getContext().getString(R.string.rec_lasttime) + presenter.getFileName() + getContext().getString(R.string.hour));
        resolutionText.setText(getContext().getString(R.string.resolution) + presenter.getResolutionLabel());
        watermarkText.setText(ParamStore.getInstance().getParam().mWatermark);
        gpsText.setVisibility(ParamStore.getInstance().getParam().mGps > 0 ? VISIBLE : GONE);
        pnumWatermarkText.setVisibility(ParamStore.getInstance().getParam().mPnumWatermark > 0 ? VISIBLE : GONE);
        watermarkText.setVisibility(presenter.getWatermarkPosition());//请求数据库设置觉得位置
        focusText.setText("x" + presenter.getZoomLevel());
    }
}
