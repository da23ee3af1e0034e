/*
 * Presenter for the call screen: it drives camera preview, MP4 recording and transport, WAV audio
 * recording, burst snapshots, zoom, torch and audio routing for headset, Bluetooth SCO and volume.
 * attachView loads sounds, gets the AudioManager and registers the headset receiver. setCallInfo
 * and initPreview must run before startPreview, which reads callInfo, recordParam and the handler.
 * PreviewHandler then ticks status text every second and checks the camera every few seconds. The
 * static recordStartTime is shared with that handler and ends its loops once detachView resets it
 * to zero.
 */
package com.zenlalio.mrec.ui.main.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.StateMonitor;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.audioplayer.AudioPaths;
import com.zenlalio.mrec.comm.audioplayer.AudioPlayer;
import com.zenlalio.mrec.comm.ylcamera.CameraCallback;
import com.zenlalio.mrec.comm.ylcamera.CameraController;
import com.zenlalio.mrec.comm.ylcamera.YCameraParam;
import com.zenlalio.mrec.comm.ylmp4.Mp4Recorder;
import com.zenlalio.mrec.comm.ylmp4.RecordConfig;
import com.zenlalio.mrec.comm.ylmp4.WavRecorder;
import com.zenlalio.mrec.database.LocalParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.DateFormatter;
import com.zenlalio.mrec.utils.ScreenUtils;
import com.zenlalio.mrec.utils.StorageUtils;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.image.BitmapUtils;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.string.StringUtils;
import com.zenlalio.mrec.ysip.SipCommandSender;
import com.zenlalio.mrec.ysip.database.DatabaseManager;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 通话界面的Presenter
 * Preview/Recording/Switchcam/Zoom
 */
public class PreviewPresenter<V extends CallView> extends Presenter<V> {

    /**
     * mType 0 marks an audio-only call: prepareAudioVideo skips transport and startPreview does
     * not arm the periodic camera check.
     */
    private YCallInfo callInfo;

    /**
     * Set by startPreview; toggleRecording refuses to start without it, and initPreview only
     * starts capture once it is set.
     */
    private SurfaceTexture surfaceTexture;

    /**
     * Non-null only while this presenter treats itself as recording; toggleRecording uses null
     * versus non-null to choose start or stop, and detachView stops recording when it is non-null.
     */
    private Mp4Recorder mp4Recorder;

    /**
     * Default capture size used by initPreview; openPreview recomputes it from recordParam and the
     * camera's active width.
     */
    private int previewWidth = 1280;
    private int previewHeight = 720;

    /**
     * Volatile because the burst thread decrements it while saveSnapshot reads it to decide
     * whether the finished shot is the last of the burst.
     */
    private volatile int snapRemaining = 0;//当前剩余连拍次数
    private String snapSize;
    /**
     * Monitor for the burst handshake: the runnable waits on it until snapSaved is set true by the
     * picture callback or saveSnapshot.
     */
    private byte[] snapLock = new byte[0];
    private boolean snapSaved = false;

    private PreviewHandler handler;

    /**
     * Zoom steps run from 0 to 50 and are scaled linearly onto the back camera's maximum zoom in
     * adjustZoom.
     */
    private final int maxZoomSteps = 50;
    private int zoomLevel = 0;

    private boolean flashOn = false;

    /**
     * Default text that saveSnapshot treats as "no fix"; while gpsText still equals it, no address
     * is watermarked.
     */
    private String gpsText = "E 0.0 N 0.0";

    private SoundPool soundPool;
    /**
     * Sound ids stay -1 until loadSounds runs; each play call checks for a positive id first.
     */
    private int clickSoundId = -1;//快照音效
    private int recordStartSoundId = -1;//开始录像音效
    private int recordEndSoundId = -1;//结束录像音效

    /**
     * Video settings shared by preview sizing, recording and transport; taken from an existing
     * recorder config when there is one.
     */
    private RecordConfig recordParam;
    private Timer timer;
    private SnapshotTask snapshotTask;

    /**
     * -1 means the volume was never lowered; detachView restores the music volume only when
     * lowerVolume has stored a real value.
     */
    private int savedVolume = -1;
    /**
     * Tracks whether SIP audio is muted; setMute sets it, and stateListener checks it so that each
     * mute or unmute is sent only once per transition.
     */
    private boolean bluetoothOn = false;
    private HeadsetReceiver headsetReceiver;
    private BroadcastReceiver scoReceiver;
    private AudioManager audioManager;
    /**
     * Static so the static PreviewHandler can read it. It is non-zero from a successful
     * prepareAudioVideo until detachView, and the elapsed-time and camera-check loops stop when it
     * is zero.
     */
    private static long recordStartTime = 0L;

    /**
     * SoundPool allows up to four streams on the music stream. load returns the ids stored in the
     * fields, but loading finishes asynchronously, so an early play may be silent.
     */
    private void loadSounds(Context context) {
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        clickSoundId = soundPool.load(context, R.raw.camera_click, 1);
        recordStartSoundId = soundPool.load(context, R.raw.videorecord, 1);
        recordEndSoundId = soundPool.load(context, R.raw.videorecordend, 1);
        LogHelper.logError("load snap " + clickSoundId + " rec1" + recordStartSoundId + " rec2 " + recordEndSoundId);
    }

    @Override
    public void attachView(V view) {
        // Super runs first so getView returns the new view; every later step casts it to an
        // Android View to get a Context, so the view must be a View.
        super.attachView(view);
        loadSounds(((View) getView()).getContext());
        audioManager = (AudioManager) ((View) getView()).getContext().getSystemService(Context.AUDIO_SERVICE);
        // Registered here and unregistered unconditionally in detachView, so each attach must be
        // paired with one detach.
        registerHeadsetReceiver();
    }

    /**
     * On success, caches the params of camera id 1 into ParamStore the first time only and resets
     * the zoom step for the new camera. The torch is re-applied only for camera 0, because
     * toggleFlash rejects camera 1.
     */
    public boolean startCamera() {
        boolean result = CameraController.getInstance().switchCamera();
        if (result) {
            if (ParamStore.getInstance().getParam().yCameraParamFront == null) {
                YCameraParam param = CameraController.getInstance().getCameraParams(1);
                if (param != null) {
                    ParamStore.getInstance().getParam().yCameraParamFront = param;
                    ParamStore.getInstance().save();
                }
            }
            zoomLevel = 0;
            if (CameraController.getInstance().getCameraId() == 0 && flashOn) {
                CameraController.getInstance().setTorch(flashOn);
            }
        }
        return result;
    }

    public boolean toggleRecording() {
        boolean result = false;
        // Needs a config with positive area and a surface; for example width 0 × height 720 gives
        // 0, so the call returns false and changes nothing.
        if (recordParam == null || recordParam.width * recordParam.height <= 0
                || surfaceTexture == null) {
            return result;
        }
        // A null field means this presenter is not recording, so the call starts recording. If the
        // shared recorder is already recording, only the status ticker is resumed. The field stays
        // set unless starting fails, so the next call stops recording.
        if (mp4Recorder == null) {
            mp4Recorder = Mp4Recorder.getInstance();
            // A negative record mode means the shared recorder is idle; every other check in this
            // class treats a mode of 0 or more as recording.
            if (mp4Recorder.getRecordMode() < 0) {
                result = mp4Recorder.startRecord(recordParam) == 0;
                if (!result) {
                    mp4Recorder = null;
                }
                if (result) {
                    if (recordStartSoundId > 0 && ParamStore.getInstance().getParam().mTone > 0) {
                        soundPool.play(recordStartSoundId, 1, 1, 1, 0, 1);
                    }

                    if (ParamStore.getInstance().getParam().mBroadcast > 0) {
                        AudioPlayer.getInstance().play(((View) getView()).getContext(), AudioPaths.startVideoFile);
                    }

                    // Routes camera frames into the recorder; the stop branch removes this
                    // callback again only when no transport is using it.
                    CameraController.getInstance().setFrameCallback(Mp4Recorder.getInstance());

                    // Starts the one-second duration ticker; MSG_TIME reschedules itself only
                    // while the record mode stays at 0 or more.
                    handler.sendEmptyMessageDelayed(PreviewHandler.MSG_TIME, 1000);
                    // Guard against a second periodic chain, which would double the camera-check
                    // rate.
                    if (!handler.hasMessages(PreviewHandler.MSG_PERIODIC)) {
                        handler.sendEmptyMessageDelayed(PreviewHandler.MSG_PERIODIC, 10000);
                    }
                }
            } else {
                // The recorder is already running, so only the status ticker restarts; the field
                // stays set so the next call takes the stop path.
                handler.sendEmptyMessage(PreviewHandler.MSG_TIME);
                result = true;
            }
        } else {
            if (recordEndSoundId > 0 && ParamStore.getInstance().getParam().mTone > 0) {
                soundPool.play(recordEndSoundId, 1, 1, 1, 0, 1);
            }

            if (ParamStore.getInstance().getParam().mBroadcast > 0) {
                AudioPlayer.getInstance().play(((View) getView()).getContext(), AudioPaths.stopVideoFile);
            }

            // prepareAudioVideo feeds transport through the same frame callback, so it is cleared
            // only when transport is not active.
            if (!mp4Recorder.isTransporting()) {
                CameraController.getInstance().setFrameCallback(null);
            }

            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            if (snapshotTask != null) {
                snapshotTask.cancel();
                snapshotTask = null;
            }

            mp4Recorder.stopRecord();
            // Stops the ticker after stopRecord so no further duration text is posted; pause state
            // is also reset for the next recording.
            handler.removeMessages(PreviewHandler.MSG_TIME);
            mp4Recorder = null;
            result = true;
            paused = false;
        }
        return result;
    }

    /**
     * Starts or stops WAV recording into the audio directory, with a one-second MSG_TIME2 ticker
     * and optional tone or voice prompt gated by playSound and settings. When start fails or no
     * handler exists yet, no ticker or sound is started.
     */
    public boolean updateCallState(boolean start, boolean playSound) {
        boolean result = false;
        if (start) {
            result = WavRecorder.getInstance().startRecord(Constants.getAudioDir(),
                    null) == 0;
            if (result && handler != null) {
                handler.sendEmptyMessageDelayed(PreviewHandler.MSG_TIME2, 1000);
                if (recordStartSoundId > 0 && playSound && ParamStore.getInstance().getParam()
                                                                     .mTone > 0) {
                    soundPool.play(recordStartSoundId, 1, 1, 1, 0, 1);
                }

                if (playSound && ParamStore.getInstance().getParam().mBroadcast > 0) {
                    AudioPlayer.getInstance().play(((View) getView()).getContext(), AudioPaths.startAudioFile);
                }
            }
        } else {
            // Success is a non-null result from stopRecord. The end tone plays only while the MP4
            // recorder is also in a recording mode.
            result = WavRecorder.getInstance().stopRecord() != null;
            handler.removeMessages(PreviewHandler.MSG_TIME2);

            if (recordEndSoundId > 0 && playSound && Mp4Recorder.getInstance().getRecordMode() >= 0
                    && ParamStore.getInstance().getParam().mTone > 0) {
                soundPool.play(recordEndSoundId, 1, 1, 1, 0, 1);
            }

            if (playSound && ParamStore.getInstance().getParam().mBroadcast > 0) {
                AudioPlayer.getInstance().play(((View) getView()).getContext(), AudioPaths.stopAudioFile);
            }
        }
        return result;
    }

    /**
     * Picks the picture size string at index mSnapRes from the active camera's list. With a burst
     * count of 1, the count drops to 0 before takePicture, so saveSnapshot sees 0 and posts the
     * result. A larger count runs snapRunnable on a new thread, and the method returns true at
     * once.
     */
    public boolean takeSnapshot() {
        boolean result = true;
        LocalParam param = ParamStore.getInstance().getParam();
        // The back camera's size list is required even when the front camera is active.
        if (param.yCameraParamBack.mSupportedPictureSizes == null) {
            return false;
        }

        snapRemaining = getBurstCount();
        if (CameraController.getInstance().getCameraId() == 0) {
            snapSize = param.yCameraParamBack.mSupportedPictureSizes.get(param.mSnapRes);
        } else {
            if (param.yCameraParamFront == null || param.yCameraParamFront.mSupportedPictureSizes == null) {
                return false;
            }
            snapSize = param.yCameraParamFront.mSupportedPictureSizes.get(param.mSnapRes);
        }
        if (snapRemaining <= 1) {
            snapRemaining--;
            result = CameraController.getInstance().takePicture(snapCallback, snapSize);
        } else {
            new Thread(snapRunnable).start();
        }
        return result;
    }

    /**
     * Refused for camera 1; flashOn flips only when setTorch succeeds, so it always mirrors the
     * last applied state.
     */
    public boolean toggleFlash() {
        if (CameraController.getInstance().getCameraId() == 1) {
            return false;
        }
        boolean newState = !flashOn;
        boolean result = CameraController.getInstance().setTorch(newState);
        if (result) {
            flashOn = newState;
        }
        return result;
    }

    /**
     * Moves one step within 0..50 and sets the scaled zoom, rolling back on failure. Example:
     * mMaxZoom 60 at step 25 gives 60*25/50 = 30; integer division makes mMaxZoom 30 at step 1
     * give 0. Step 0 is reported as 1.
     */
    public int adjustZoom(boolean zoomin) {
        int oldLevel = zoomLevel;
        // At either bound the step is left unchanged and only the current value is reported.
        if (zoomLevel >= maxZoomSteps && zoomin || zoomLevel <= 0 && !zoomin) {
            return zoomLevel == 0 ? 1 : zoomLevel;
        }
        if (zoomin) {
            zoomLevel++;
        } else {
            zoomLevel--;
        }
        int scaledZoom = ParamStore.getInstance().getParam().yCameraParamBack.mMaxZoom
                * zoomLevel / maxZoomSteps;
        if (!CameraController.getInstance().setZoom(scaledZoom)) {
            zoomLevel = oldLevel;
        }
        return zoomLevel == 0 ? 1 : zoomLevel;
    }

    public boolean initPreview(RecordConfig videoConfig) {
        // A config already held by the recorder wins, so re-entering during a recording keeps its
        // settings; a config with no width is filled from the stored params.
        RecordConfig config = Mp4Recorder.getInstance().getConfig();
        recordParam = config != null ? config : videoConfig;
        if (recordParam != null && recordParam.width <= 0) {
            recordParam.applyParam(ParamStore.getInstance().getParam());
        }

        // The handler is created once and kept, so queued messages survive repeated initPreview
        // calls.
        if (handler == null) {
            handler = new PreviewHandler((CallView) getView());
        }

        // Capture starts only when a surface is already known; otherwise startPreview starts it
        // later.
        if (surfaceTexture != null) {
            boolean result = CameraController.getInstance().startCapture(((View) getView()).getContext(),
                    surfaceTexture, previewWidth, previewHeight);
            if (result && flashOn) {
                CameraController.getInstance().setTorch(flashOn);
            }
            return result;
        }
        return false;
    }

    /**
     * Refused while recording or transporting; otherwise resets zoom and only stops capture,
     * returning stopCapture's result.
     */
    public boolean restartPreview() {
        if (Mp4Recorder.getInstance().getRecordMode() >= 0 || Mp4Recorder.getInstance()
                                                                         .isTransporting()) {
            return false;
        }

        boolean result = false;

        zoomLevel = 0;

        result = CameraController.getInstance().stopCapture();

        return result;
    }

    @Override
    public void detachView() {
        LogHelper.logError("onDetach");
        ((View) getView()).getContext().unregisterReceiver(headsetReceiver);
        if (scoReceiver != null) {
            ((View) getView()).getContext().unregisterReceiver(scoReceiver);
            scoReceiver = null;
        }
        StateMonitor.getInstance(((View) getView()).getContext()).removeListener(stateListener);
        if (handler != null) {
            // Pending messages are cleared before stopping recording, so no tick or camera check
            // runs against a view being torn down.
            handler.removeCallbacksAndMessages(null);
        }
        if (mp4Recorder != null) {
            // toggleRecording takes its stop path here because mp4Recorder is non-null.
            toggleRecording();
        }
        Mp4Recorder.getInstance().stopTransport();
        CameraController.getInstance().stopCapture();
        if (soundPool != null) {
            soundPool.release();
        }

        // Zero ends the handler's elapsed-time and periodic loops if any message is still queued.
        recordStartTime = 0L;
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
        if (savedVolume != -1){
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
        // Super runs last because every earlier step needs getView for a Context.
        super.detachView();
    }

    public void setCallInfo(YCallInfo callInfo) {
        this.callInfo = callInfo;
    }

    /**
     * On disconnect, stops SCO, returns the audio mode to normal and disables the SIP codec; on
     * connect, routes audio through switchToBluetooth.
     */
    public void onBluetoothConnectionChanged(boolean connected) {
        LogHelper.logError("bluetooth.");
        if (audioManager != null) {
            if (connected) {
                switchToBluetooth();
            } else {
                ToastHelper.showToastRes(R.string.bt_disconnect);
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                SipCommandSender.setCodecEnabled(false);
            }
        }
    }

    /**
     * Stores the surface and opens the preview. recordStartTime is set only when prepareAudioVideo
     * succeeds, which is always true for audio-only calls. MSG_SHOW_START_TIME is posted either
     * way and simply stops if the time is still zero.
     */
    public boolean startPreview(SurfaceTexture surfaceTexture, Context context) {
        this.surfaceTexture = surfaceTexture;
        boolean result = openPreview();//回显
        if (result) {
            if (prepareAudioVideo()) {
                recordStartTime = System.currentTimeMillis();
            }
            handler.sendEmptyMessageDelayed(PreviewHandler.MSG_SHOW_START_TIME, 1000);
            // Only non-audio calls arm the periodic camera check, and only when no chain is
            // already queued.
            if (callInfo.mType != 0 && !handler.hasMessages(PreviewHandler.MSG_PERIODIC)) {
                handler.sendEmptyMessageDelayed(PreviewHandler.MSG_PERIODIC, 10000);
            }
            LogHelper.logError(" create  " + result);
            ((CallView) getView()).hideRinging();
        } else {
            LogHelper.logError(" create  " + result);
        }
        return result;
    }

    public String getSavePath() {
        // Returns the available-storage text from SystemUtils.
        return SystemUtils.getAvailableStorageText();
    }

    public String getFileName() {
        // Returns a recording-hours estimate from the recorder's active config, falling back to
        // recordParam.
        RecordConfig config = Mp4Recorder.getInstance().getConfig();
        return SystemUtils.estimateRecordingHours(config != null ? config : recordParam);
    }

    private boolean paused = false;

    public boolean togglePause() {
        // Pause flips only while the recorder's packer is active; the current state is returned
        // either way.
        if (Mp4Recorder.getInstance().isPackerActive()) {
            paused = !paused;
        }
        return paused;
    }

    public void stopTimer() {
        if (handler != null) {
            // Cancels the pending MSG_SHOWA, which would show the ringing UI four seconds after
            // startTimer.
            handler.removeMessages(PreviewHandler.MSG_SHOWA);
        }
    }

    public void startTimer() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(PreviewHandler.MSG_SHOWA, 4000);
        }
    }

    private boolean previewing = true;
    private String address = null;

    //on location changed
    public void setLocation(String locText, boolean refreshNow, String addr) {
        // Stored text and address feed the snapshot watermark in saveSnapshot.
        this.gpsText = locText;
        this.address = addr;
        previewing = !previewing;
    }

    //confirm sip state
    public void onCallState(int sipCallState, boolean isCaller, boolean isRinging) {
        LogHelper.logError(sipCallState + "X" + isCaller + "X" + isRinging);

        // State 3 registers the state listener, caps the volume and moves audio to a connected
        // Bluetooth headset; other states are only logged.
        if (sipCallState == 3) {
            StateMonitor.getInstance(((View) getView()).getContext())
                    .addListener(stateListener);
            lowerVolume();
            if (SystemUtils.isBluetoothHeadsetConnected()) {
                switchToBluetooth();
            }
        }
    }

    private void lowerVolume() {
        // Caps music volume at 40% of max. Example: max 15 gives 6, so a current volume of 10
        // drops to 6 and 4 is left alone. The current value is always saved so detachView can
        // restore it.
        int halfMax = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.4f);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (savedVolume > halfMax) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    halfMax, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }

    }

    private boolean openPreview() {
        int newWidth = CameraController.getInstance().getActiveWidth();
        LogHelper.logError("calc w = " + newWidth + " cfgw:" + recordParam.width);

        // If widths match, the config size is used. A config width other than 640, or an unknown
        // active width, also uses the config size. Example: config 1920x1080 with active width
        // 1280 gives 1920x1080. A 640 config with an active width other than 1920 keeps the
        // previous preview size.
        if (newWidth != recordParam.width) {
            // 640 宽的配置按 1280x720 预览
            if (newWidth <= 0 || recordParam.width == 640 && newWidth == 1920 || recordParam.width != 640) {
                previewWidth = recordParam.width != 640 ? recordParam.width : 1280;
                // Any 1280 width is forced to 720 height regardless of the config height.
                previewHeight = previewWidth == 1280 ? 720 : recordParam.height;
            }
        } else {
            previewWidth = recordParam.width;
            previewHeight = recordParam.height;
        }

        // Capture is stopped first so it restarts at the newly chosen size.
        CameraController.getInstance().stopCapture();
        boolean result = CameraController.getInstance().startCapture(((View) getView()).getContext(),
                surfaceTexture, previewWidth, previewHeight);

        if (result && flashOn) {
            CameraController.getInstance().setTorch(flashOn);
        }

        return result;
    }

    private boolean prepareAudioVideo() {
        boolean result = false;
        // Audio-only calls report success without starting transport.
        if (callInfo.mType == 0) {//only audio
            LogHelper.logError("only aud");
            return true;
        }
        result = Mp4Recorder.getInstance().startTransport(recordParam);
        if (result) {
            // Same frame callback as recording, which is why toggleRecording keeps it while
            // transporting.
            CameraController.getInstance().setFrameCallback(Mp4Recorder.getInstance());
            if (!callInfo.mPc) {
                Log.e("PreviewPresenter", "adjust :" + SipCommandSender.getInstance().getRecordingState());
            }
        }
        return result;
    }

    /**
     * Returns the last six characters of the stored username, or the whole name if it is six or
     * shorter; for example "abcdefghij" gives "efghij". Returns null when no name is stored.
     */
    public String getUsernameTail() {
        if (ParamStore.getInstance().getParam().mUsername == null) {
            return null;
        }
        String tail;
        String userName = ParamStore.getInstance().getParam().mUsername;
        if (userName.length() <= 6) {
            tail = userName;
        } else {
            tail = userName.substring(userName.length() - 6);
        }

        return tail;
    }

    public boolean isRtmpConfigured(){
        // RTMP settings come from DatabaseManager, not ParamStore; all three must be present and
        // the port positive.
        String rtmpIp = DatabaseManager.getInstance().getParam().mRtmpIP;
        int rtmpPort = DatabaseManager.getInstance().getParam().mRtmpPort;
        String rtmpUser = DatabaseManager.getInstance().getParam().mRtmpUser;
        return !( StringUtils.isEmpty(rtmpIp) ||
                StringUtils.isEmpty(rtmpUser) || rtmpPort<=0);
    }

    /**
     * Looks up the back camera's preview size at index mVideoRes and labels it by substring. 1920
     * is checked first, so "1920x1080" gives 1080P, "1280x720" gives 720P and anything else gives
     * 480P. 720P is returned when the list is missing.
     */
    public String getResolutionLabel() {
        String res = "720P";
        if (ParamStore.getInstance().getParam().yCameraParamBack == null
                || ParamStore.getInstance().getParam().yCameraParamBack.mSupportPreviewSizes == null) {
            return res;
        }
        res = ParamStore.getInstance().getParam().yCameraParamBack.mSupportPreviewSizes.get
                (ParamStore.getInstance().getParam().mVideoRes);
        if (res.contains("1920")) {
            res = "1080P";
        } else if (res.contains("1280")) {
            res = "720P";
        } else {
            res = "480P";
        }
        return res;
    }

    /**
     * Static with a weak view reference, so delayed messages do not keep the view alive; messages
     * arriving after the view is collected are dropped. It runs on the looper of the thread that
     * constructed it in initPreview.
     */
    public static class PreviewHandler extends Handler {

        public static final int MSG_TIME = 1;
        public static final int MSG_SHOWA = 2;
        public static final int MSG_TIME2 = 4;
        public static final int MSG_SHOW_START_TIME = 257;
        public static final int MSG_PERIODIC = 512;
        public static final int MSG_START_FRONT = 513;

        private WeakReference<CallView> viewRef;

        public PreviewHandler(CallView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            CallView view = viewRef.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                // Shows the MP4 duration and reschedules only while recording, so the chain ends
                // by itself when recording stops.
                case MSG_TIME: {
                    String text = StringUtils.formatDuration(Mp4Recorder.getInstance()
                                                           .getRecordDuration());
                    view.showStatus(text);
                    if (Mp4Recorder.getInstance().getRecordMode() >= 0) {
                        sendEmptyMessageDelayed(MSG_TIME, 1000);
                    }
                    break;
                }
                // Same pattern for WAV recording, ending once WavRecorder stops.
                case MSG_TIME2: {
                    String text = StringUtils.formatDuration(WavRecorder.getInstance()
                                                           .getElapsedSeconds());
                    view.showStatus(text);
                    if (WavRecorder.getInstance().isRecording()) {
                        sendEmptyMessageDelayed(MSG_TIME2, 1000);
                    }
                    break;
                }
                case MSG_SHOWA: {
                    view.showRinging();
                    break;
                }
                // What 256 answers the SIP call.
                case 256: {
                    SipCommandSender.getInstance().answerCall();
                    break;
                }
                case MSG_SHOW_START_TIME: {
                    // Shows seconds elapsed since recordStartTime every second until detachView
                    // resets it to zero.
                    if (recordStartTime > 0) {
                        view.showToast(StringUtils.formatDuration((int) ((System.currentTimeMillis() - recordStartTime) / 1000)));
                        sendEmptyMessageDelayed(MSG_SHOW_START_TIME, 1000);
                    }
                    break;
                }
                case MSG_PERIODIC :{
                    // 通话或录像中定期检查摄像头状态
                    if (recordStartTime != 0L || Mp4Recorder.getInstance().getRecordMode() >= 0) {
                        boolean isOpened = CameraController.getInstance().isCameraOpen();
                        boolean isBackground = SystemUtils.isAppInBackground(((View) view).getContext());
                        if (!isOpened){
                            LogHelper.logError("check: "+isOpened + "  back:"+ isBackground);
                        }

                        // A failed restart in the foreground ends the call and returns without
                        // rescheduling. In the background, the device is woken and unlocked, and
                        // MSG_START_FRONT re-checks after two seconds while the chain continues.
                        if (!isOpened) {
                            boolean ok = CameraController.getInstance().restartCapture();
                            LogHelper.logError("try restart camera\uff1a" + ok);
                            if (!ok) {
                                if (!isBackground) {
                                    LogHelper.logErrorTrace("PreviewPresenter", "stop rec for exception");
                                    view.finishCall();
                                    return;
                                } else {
                                    LogHelper.logErrorTrace("PreviewPresenter", "try open cam");
                                    SystemUtils.wakeUpAndUnlock(((View) view).getContext());
                                    sendEmptyMessageDelayed(MSG_START_FRONT, 2000);
                                }
                            }
                        }
                        // After the first ten-second delay, checks repeat every three seconds
                        // while a call or recording is active.
                        sendEmptyMessageDelayed(MSG_PERIODIC, 3000);
                    }
                    break;
                }
                case MSG_START_FRONT :{
                    // Ends the call when the camera is still closed after the wake attempt and a
                    // call or recording is still active.
                    boolean ok = CameraController.getInstance().isCameraOpen();
                    LogHelper.logError("goto front ret\uff1a" + ok);
                    if (!ok && (recordStartTime != 0L || Mp4Recorder.getInstance().getRecordMode() >= 0)){
                        LogHelper.logErrorTrace("PreviewPresenter", "stop rec for exception.");
                        view.finishCall();
                    }
                    break;
                }
            }
        }
    }

    public void setMute(boolean mute) {
        // Recorded in bluetoothOn so stateListener knows whether it must unmute later.
        SipCommandSender.getInstance().setMuted(mute);
        bluetoothOn = mute;
    }

    public int getZoomLevel() {
        return zoomLevel == 0 ? 1 : zoomLevel;
    }

    /**
     * Number of shots taken in a burst.
     */
    private static final int TAKE_MANY_TIMES = 3;

    private Runnable snapRunnable = new Runnable() {
        @Override
        public void run() {
            // Each pass decrements first, so on the last shot saveSnapshot sees 0 and posts the
            // result. The wait loop serialises shots and guards against spurious wakeups; an
            // interrupt just moves on to the next shot. A failed takePicture posts a null result
            // and stops the burst.
            while (snapRemaining > 0) {
                if (getView() == null) {
                    return;
                }
                snapRemaining--;
                synchronized (snapLock) {
                    snapSaved = false;
                }

                boolean result = CameraController.getInstance().takePicture(snapCallback, snapSize);

                if (result) {
                    synchronized (snapLock) {
                        try {
                            while (!snapSaved) {
                                snapLock.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    EventPoster.post(getView(), EventbusMessage.MSG_SNAP, null);
                    return;
                }
            }
        }
    };

    private int getBurstCount() {
        int mSnapCount = ParamStore.getInstance().getParam().mBurstCnt;
        // 0 means single shot; every other setting gives a three-shot burst.
        if (mSnapCount == 0) {
            return 1;
        } else if (mSnapCount == 1) {
            return TAKE_MANY_TIMES;
        } else {
            return TAKE_MANY_TIMES;
        }
    }

    private CameraCallback snapCallback = new CameraCallback() {
        @Override
        public void onPictureTaken(CameraController.PictureData picture, int rotate) {
            // Null data posts a failure and releases the waiting burst thread; otherwise
            // saveSnapshot releases it after saving, and then the click sound plays.
            if (picture.getData() == null) {
                EventPoster.post(getView(), EventbusMessage.MSG_SNAP, null);
                synchronized (snapLock) {
                    snapSaved = true;
                    snapLock.notifyAll();
                }
            } else {
                Bitmap bitmap = BitmapUtils.decodeBytes(picture.getData());
                saveSnapshot(bitmap, rotate, EventbusMessage.MSG_SNAP);
                if (clickSoundId > 0 && ParamStore.getInstance().getParam().mTone > 0) {
                    soundPool.play(clickSoundId, 1, 1, 1, 0, 1);
                }
            }
        }
    };

    private void saveSnapshot(Bitmap bitmap, int rotateBack, EventbusMessage msg) {
        Date date = new Date(System.currentTimeMillis());
        String logoText = ParamStore.getInstance().getParam().mWatermark;

        String gps = null;
        // The address is stamped only when GPS is enabled, a real fix exists and an address is
        // known.
        if (ParamStore.getInstance().getParam().mGps > 0 && !gpsText.equals("E 0.0 N 0.0") &&
                address != null) {
            gps = address;
            LogHelper.logError("addr:" + gps);
        }
        String titleStr = null;
        if (ParamStore.getInstance().getParam().mPnumWatermark > 0) {
            titleStr = getUsernameTail();
        }
        bitmap = BitmapUtils.rotateAndWatermark(bitmap, DateFormatter.formatDate(date,
                DateFormatter.dashDateTimeFormat), gps, titleStr, logoText, rotateBack);

        // Snaps go to the image path and screenshots to the screenshot path; a null return means
        // saving failed.
        String ret = BitmapUtils.saveBitmap(bitmap, msg == EventbusMessage.MSG_SNAP
                ? Constants.buildImagePath(date, DateFormatter.defaultFileFormat)
                : Constants.buildScreenshotPath(date, DateFormatter.defaultFileFormat));

        if (msg == EventbusMessage.MSG_SNAP) {
            // Only the last shot of a burst is reported; the map is null when saving failed, so
            // the view can tell failure apart.
            if (snapRemaining <= 0) {
                Map<EventbusMessage, String> map = new HashMap<>();
                map.put(msg, ret);
                EventPoster.post(getView(), msg, ret == null ? null : map);
            }
            StorageUtils.saveLastFile(ret);
            // Screenshots never notify, since no thread waits on them.
            synchronized (snapLock) {
                snapSaved = true;
                snapLock.notifyAll();
            }
        }

        // The saved bitmap is recycled here, and any error while recycling is ignored.
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Timer task that, while recording, grabs the last preview frame, saves it as a screenshot at
     * the camera's image rotation, and logs conversions slower than 5 ms. It uses its presenter
     * field for the view and for saving.
     */
    private class SnapshotTask extends TimerTask {

        PreviewPresenter presenter;

        @Override
        public void run() {
            if (presenter.getView() != null) {
                if (Mp4Recorder.getInstance().getRecordMode() < 0) {
                    return;
                }
                long start = System.currentTimeMillis();
                Bitmap bitmap = CameraController.getInstance().convertLastFrame(((View) presenter.getView()).getContext());

                if (System.currentTimeMillis() - start > 5) {
                    LogHelper.logError("shot use:" + (System.currentTimeMillis() - start));
                }

                if (bitmap != null) {
                    presenter.saveSnapshot(bitmap, CameraController.getInstance().getImageRotation(),
                            EventbusMessage.MSG_SCREENSHOT);
                } else {
                    LogHelper.logError("screen short err");
                }
            }
        }
    }

    public boolean isRecordingState(boolean recording) {
        // True when the recorder's state matches the argument: recording when the mode is 0 or
        // more.
        return (Mp4Recorder.getInstance().getRecordMode() >= 0) == recording;
    }

    public boolean refreshPaused() {
        // Syncs the pause flag to whether the recorder's packer is ready and returns the new
        // value.
        return paused = Mp4Recorder.getInstance().isPackerReady();
    }

    /**
     * Registered on call state 3 and removed in detachView. State 0 unmutes and unpauses SIP,
     * state 2 mutes and pauses it, other states are ignored, and bluetoothOn makes each transition
     * fire once.
     */
    StateMonitor.Listener stateListener = new StateMonitor.Listener() {
        @Override
        public void onStateChanged(int state, String str) {
            switch (state) {
                case 0: {
                    if (bluetoothOn) {
                        SipCommandSender.getInstance().setMuted(false);
                        bluetoothOn = false;
                        SipCommandSender.getInstance().setPaused(false);
                    }
                    break;
                }
                case 2: {
                    if (!bluetoothOn) {
                        SipCommandSender.getInstance().setMuted(true);
                        bluetoothOn = true;
                        SipCommandSender.getInstance().setPaused(true);
                    }
                    break;
                }
            }
        }
    };

    private void switchToBluetooth() {
        LogHelper.logError("switch2BT");
        // Switches to communication mode with the speaker off, then starts SCO; the receiver below
        // waits for the link.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
        audioManager.startBluetoothSco();

        // 等待SCO连接，未连上时重试
        if (scoReceiver != null) {
            ((View) getView()).getContext().unregisterReceiver(scoReceiver);
        }
        // Replacing the field means only the newest receiver retries. On connect, it enables SCO
        // routing and the SIP codec, then unregisters itself. Any other state retries after one
        // second while it is still current and stays registered for the next broadcast.
        scoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                LogHelper.logError("Audio SCO state: " + state);
                if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) {
                    audioManager.setBluetoothScoOn(true);
                    ToastHelper.showToastRes(R.string.bt_connect);
                    SipCommandSender.setCodecEnabled(true);
                    LogHelper.logError("am mode :" + audioManager.getMode());
                    context.unregisterReceiver(this);
                    if (scoReceiver == this) {
                        scoReceiver = null;
                    }
                } else {
                    final BroadcastReceiver self = this;
                    // new Handler() binds to the looper of the thread running onReceive.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (scoReceiver == self) {
                                audioManager.startBluetoothSco();
                                audioManager.setBluetoothScoOn(true);
                            }
                        }
                    }, 1000);
                }
            }
        };
        ((View) getView()).getContext().registerReceiver(scoReceiver,
                new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));

    }

    public boolean toggleSpeakerphone() {
        if (audioManager != null) {
            // Flips speakerphone and returns the new state; false when no AudioManager exists yet.
            boolean isOn = audioManager.isSpeakerphoneOn();
            audioManager.setSpeakerphoneOn(!isOn);
            return !isOn;
        }
        return false;
    }

    private class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.logError("action:" + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // Headset plug state 0 (unplugged) turns the speaker on and 1 turns it off; other
                // values are ignored.
                int state = intent.getIntExtra("state", 0);
                if (state == 0) {
                    audioManager.setSpeakerphoneOn(true);
                } else if (state == 1) {
                    audioManager.setSpeakerphoneOn(false);
                }
            }
        }
    }

    private void registerHeadsetReceiver() {
        headsetReceiver = new HeadsetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        ((View) getView()).getContext().registerReceiver(headsetReceiver, filter);
    }

    public int getWatermarkPosition() {
        // Returns a View visibility constant: VISIBLE when watermark text is set, GONE otherwise.
        String watemark = ParamStore.getInstance().getParam().mWatermark;
        if (watemark != null && !watemark.isEmpty()) {
            return View.VISIBLE;
        } else {
            return View.GONE;
        }
    }

    public void resizePreview(View bottomcontain, int minwidth, int minheight, RelativeLayout lLayout) {

        LogHelper.logError("switch " + minwidth + "   " + minheight);
        RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) bottomcontain.getLayoutParams();

        // Applies the given size with top and right margins cleared, then brings lLayout to the
        // front so it draws above the resized view.
        backParams.height = minheight;
        backParams.width = minwidth;
        backParams.rightMargin = 0;
        backParams.topMargin = 0;

        bottomcontain.setLayoutParams(backParams);
        lLayout.bringToFront();
    }

    public void switchPreviewLayout(View bottomcontain, boolean maxstatus, RelativeLayout lLayout) {
        RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) bottomcontain.getLayoutParams();
        // Enlarged mode uses full screen width with height at 3/4 of it, centred vertically; for
        // example 1080x1920 gives height 810 and top margin 960-405 = 555. Otherwise the view
        // becomes 160x120 dp with zero margins.
        if (maxstatus) {
            int screenWidth = ScreenUtils.getScreenWidth(((View) getView()).getContext());
            int screenHeight = ScreenUtils.getScreenHeight(((View) getView()).getContext());

            int newWidth = screenWidth * 3 / 4;

            int topMargin = screenHeight / 2 - newWidth / 2;
            LogHelper.logError("switch1 " + screenWidth + "   " + screenHeight);
            backParams.topMargin = topMargin;
            backParams.width = screenWidth;
            backParams.height = newWidth;
        } else {
            backParams.width = ScreenUtils.dpToPx(((View) getView()).getContext(), 160);
            backParams.height = ScreenUtils.dpToPx(((View) getView()).getContext(), 120);
            backParams.topMargin = 0;
            backParams.rightMargin = 0;
        }
        bottomcontain.setLayoutParams(backParams);
        lLayout.bringToFront();
    }
}
