/*
 * Drives the camera preview screen: it binds a surface to the shared CameraController, starts and
 * stops MP4 video and WAV audio recording, takes single or burst still photos, and reports
 * upload-queue progress to the view. State lives partly in singletons (CameraController,
 * Mp4Recorder, WavRecorder, ParamStore) and partly in this presenter's fields, such as zoomLevel,
 * mirrorEnabled and mp4Recorder, whose non-null value marks a recording started here. attachView
 * must run first so the sound pool exists. startPreview creates the PreviewHandler, and
 * bindSurface supplies the SurfaceTexture that startPreview and toggleRecording require. The
 * handler runs one-second title timers and a 3-second camera watchdog during recording, while
 * picture callbacks from the camera save watermarked images to disk.
 */
package com.zenlalio.mrec.ui.main.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.comm.audioplayer.AudioPaths;
import com.zenlalio.mrec.comm.audioplayer.AudioPlayer;
import com.zenlalio.mrec.comm.transfer.StorageFileEntry;
import com.zenlalio.mrec.comm.ylcamera.CameraCallback;
import com.zenlalio.mrec.comm.ylcamera.CameraController;
import com.zenlalio.mrec.comm.ylcamera.YCameraParam;
import com.zenlalio.mrec.comm.ylmp4.Mp4Recorder;
import com.zenlalio.mrec.comm.ylmp4.RecordConfig;
import com.zenlalio.mrec.comm.ylmp4.WavRecorder;
import com.zenlalio.mrec.comm.ylmp4.Ylrecord;
import com.zenlalio.mrec.database.LocalParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.utils.DateFormatter;
import com.zenlalio.mrec.utils.StorageUtils;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.image.BitmapUtils;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.string.StringUtils;
import com.zenlalio.mrec.ysip.SipCommandSender;
import com.zenlalio.mrec.ysip.database.DatabaseManager;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PreviewPresenter<V extends PreviewView> extends Presenter<V> {

    /**
     * Static, so it holds no reference to the presenter; it reaches the screen only through a weak
     * reference and drops every message once the view is collected. Message codes: 1 and 4 are
     * one-second title timers for video and audio, 2 and 3 are delayed hide and retry, 256 answers
     * a call, 257 is a timer on recordStartTime, and 512 and 513 form the camera watchdog.
     */
    public static class PreviewHandler extends Handler {

        private WeakReference<PreviewView> mvWeakPreviewView;

        public PreviewHandler(PreviewView view) {
            mvWeakPreviewView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            PreviewView view = mvWeakPreviewView.get();
            if (view == null) return;

            switch (msg.what) {
                case 1:
                    view.showTitle(StringUtils.formatDuration(Mp4Recorder.getInstance().getRecordDuration()));

                    // Re-posts itself each second while Mp4Recorder reports a mode of 0 or more,
                    // so the timer stops one tick after recording ends even if message 1 is never
                    // removed.
                    if (Mp4Recorder.getInstance().getRecordMode() >= 0)
                        sendEmptyMessageDelayed(1, 1000);
                    break;
                case 2:
                    view.hideLoading();
                    break;
                case 3:
                    view.onRetry();
                    break;
                case 256:
                    SipCommandSender.getInstance().answerCall();
                    break;
                case 257:
                    // recordStartTime is static and starts at 0, so this timer runs only while it
                    // holds a positive start time; the elapsed seconds are shown through
                    // showError.
                    if (recordStartTime > 0) {
                        view.showError(StringUtils.formatDuration((int) ((System.currentTimeMillis() - recordStartTime) / 1000)));
                        sendEmptyMessageDelayed(257, 1000);
                    }
                    break;
                case 512:
                    // camera watchdog while recording
                    if (SystemUtils.isInCall())
                        break;
                    // Runs only while a recording is active; each pass that does not close the
                    // screen re-posts itself after 3 seconds.
                    if (recordStartTime != 0 || Mp4Recorder.getInstance().getRecordMode() >= 0) {
                        boolean camOK = CameraController.getInstance().isCameraOpen();
                        boolean isBackgound = SystemUtils.isAppInBackground(((Fragment) view).getContext());
                        if (!camOK)
                            LogHelper.logError("check: " + camOK + "  back:" + isBackgound);
                        // A closed camera is first given restartCapture. If that fails in the
                        // foreground, the screen is closed and the chain stops. In the background,
                        // the device is woken and unlocked, and message 513 checks again 2 seconds
                        // later.
                        if (!camOK) {
                            boolean restartRet = CameraController.getInstance().restartCapture();
                            LogHelper.logError("try restart camera：" + restartRet);

                            if (!restartRet) {
                                if (!isBackgound) {
                                    LogHelper.logErrorTrace(TAG, "stop rec for exception");
                                    view.close();
                                    return;
                                } else {
                                    LogHelper.logErrorTrace(TAG, "try open cam");
                                    SystemUtils.wakeUpAndUnlock(((Fragment) view).getContext());
                                    sendEmptyMessageDelayed(513, 2000);
                                }
                            }
                        }
                        sendEmptyMessageDelayed(512, 3000);
                    }
                    break;
                case 513:
                    // Second chance after wakeUpAndUnlock: if the camera is still closed and a
                    // recording is still active, the screen is closed.
                    boolean ret = CameraController.getInstance().isCameraOpen();
                    LogHelper.logError("goto front ret：" + ret);
                    if (!ret) {
                        if (recordStartTime != 0 || Mp4Recorder.getInstance().getRecordMode() >= 0) {
                            LogHelper.logErrorTrace(TAG, "stop rec for exception.");
                            view.close();
                        }
                    }
                    break;
                case 4:
                    // WAV counterpart of message 1: shows the elapsed seconds and re-posts each
                    // second while WavRecorder is recording.
                    view.showTitle(StringUtils.formatDuration(WavRecorder.getInstance().getElapsedSeconds()));

                    if (WavRecorder.getInstance().isRecording())
                        sendEmptyMessageDelayed(4, 1000);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void attachView(V mvpView) {
        super.attachView(mvpView);
        // Runs after super.attachView so that getView returns the fragment whose context loads the
        // sounds; the sound pool exists only from here until detachView releases it.
        Context context = ((Fragment)getView()).getContext();
        loadSounds(context);
    }

    /**
     * Static so the static PreviewHandler can read it; its value is shared by every presenter
     * instance.
     */
    private static long recordStartTime = 0;
    private static final String TAG = "PreviewPresenter";
    /**
     * Non-null only between a successful start and the stop in toggleRecording, which uses it to
     * decide whether to start or stop.
     */
    private Mp4Recorder mp4Recorder;
    /**
     * Shots still to take. It is shared by takeSnap, the burst thread and saveSnapshot, which
     * posts MSG_SNAP only once the count is 0 or less.
     */
    private int burstCount = 0;
    /**
     * Monitor the burst thread waits on until a picture callback sets snapDone and calls
     * notifyAll.
     */
    private byte[] snapLock = new byte[0];
    /**
     * Loaded lazily from the back camera's mMaxZoom on the first zoom call; 0 means not yet
     * loaded.
     */
    private int maxZoom = 0;
    /**
     * Current zoom step, from 0 to maxZoom; reset to 0 by stopPreview and switchCamera. Callers
     * see 1 in place of 0.
     */
    private int zoomLevel = 0;
    private boolean mirrorEnabled = false;
    /**
     * Default value that saveSnapshot compares against to tell that no location has arrived yet.
     */
    private String locationText = "E 0.0 N 0.0";
    private String addressText;
    /**
     * Sound ids stay -1 until loadSounds runs; each play call checks for a positive id first.
     */
    private int snapSoundId = -1;
    private int recordStartSoundId = -1;
    private int recordEndSoundId = -1;
    private int spareSoundId = -1;
    private int spareSoundId2 = -1;
    private int spareSoundId3 = -1;
    private SoundPool soundPool;
    /**
     * Capture size passed to startCapture; adjustPreviewSize replaces it when the recording width
     * needs another preview size.
     */
    private int previewWidth = 1280;
    private int previewHeight = 720;
    private SurfaceTexture surfaceTexture;
    private Timer snapTimer;
    private ScreenshotTask snapTask;
    private PreviewHandler handler;
    private String snapSize;
    /**
     * The first config passed to startPreview; later calls keep this one. Its width times height
     * must be positive for toggleRecording to start.
     */
    private RecordConfig previewConfig;
    private boolean previewActive;
    /**
     * Burst loop run on its own thread. Each pass decrements burstCount, requests a picture, then
     * blocks on snapLock until saveSnapshot or the null-data callback sets snapDone. If
     * takePicture refuses, MSG_SNAP is posted with no data and the loop ends; the loop also ends
     * when the view detaches.
     */
    private Runnable burstSnapRunnable = new Runnable() {
        @Override
        public void run() {
            while (burstCount > 0 && getView() != null) {
                burstCount--;
                // Cleared before takePicture, so a callback that lands before the wait leaves
                // snapDone true and the wait loop is skipped.
                snapDone = false;
                if (!CameraController.getInstance().takePicture(cameraCallback, snapSize)) {
                    EventPoster.post(getView(), EventbusMessage.MSG_SNAP, null);
                    break;
                }
                // wait until the picture has been saved
                synchronized (snapLock) {
                    try {
                        while (!snapDone)
                            snapLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    private volatile boolean snapDone = false;
    private boolean torchOn = false;
    /**
     * Receives every still picture. Null data means the shot failed: MSG_SNAP is posted with no
     * data and the burst thread is released. Otherwise the bytes are decoded and passed to
     * saveSnapshot, which also releases the waiter, and the shutter tone plays when mTone is
     * enabled.
     */
    private CameraCallback cameraCallback = new CameraCallback() {
        @Override
        public void onPictureTaken(CameraController.PictureData pictureData, int or) {
            if (pictureData.getData() == null) {
                EventPoster.post(getView(), EventbusMessage.MSG_SNAP, null);
                synchronized (snapLock) {
                    snapDone = true;
                    snapLock.notifyAll();
                }
            } else {
                Bitmap bitmap = BitmapUtils.decodeBytes(pictureData.getData());
                saveSnapshot(bitmap, or, EventbusMessage.MSG_SNAP);

                if (snapSoundId > 0 && ParamStore.getInstance().getParam().mTone > 0)
                    soundPool.play(snapSoundId, 1, 1, 1, 0, 1);
            }
        }
    };
    /**
     * Flips on every setLocation call, so only alternate calls pass the location to Ylrecord.
     */
    private boolean locationEnabled = true;

    @Override
    public void detachView() {
        // Releases the sound pool and removes every pending handler message, which stops the
        // timers and the watchdog. It then stops any transport and rejects a pending call before
        // detaching.
        if(soundPool != null)
            soundPool.release();
        handler.removeCallbacksAndMessages(null);

        Mp4Recorder.getInstance().stopTransport();
        SipCommandSender.getInstance().rejectCall();
        super.detachView();
    }

    public int getZoomValue() {
        return zoomLevel == 0 ? 1 : zoomLevel;
    }

    /**
     * Stores the surface and starts capture at the current preview size. On success it caches the
     * back camera's parameters in ParamStore once, fills the preview config if its width is still
     * unset, and pushes the text watermark and user tag to Ylrecord as gb2312 bytes; an empty
     * setting clears them with null and length 0.
     */
    public boolean bindSurface(SurfaceTexture surface, Context context) {
        surfaceTexture = surface;
        boolean started = CameraController.getInstance().startCapture(
                ((Fragment) getView()).getContext(), surfaceTexture, previewWidth, previewHeight);
        if (started) {
            if (ParamStore.getInstance().getParam().yCameraParamBack == null) {
                YCameraParam param = CameraController.getInstance().getCameraParams(0);
                if (param != null) {
                    ParamStore.getInstance().getParam().yCameraParamBack = param;
                    ParamStore.getInstance().save();
                }
            }

            if (previewConfig != null && previewConfig.width <= 0)
                previewConfig.applyParam(ParamStore.getInstance().getParam());

            String watermark = ParamStore.getInstance().getParam().mWatermark;
            if (!StringUtils.isEmpty(watermark)) {
                try {
                    byte[] devWater = watermark.getBytes("gb2312");
                    Ylrecord.getInstance().nativeSetDevInfo(devWater, devWater.length);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else
                Ylrecord.getInstance().nativeSetDevInfo(null, 0);

            if (ParamStore.getInstance().getParam().mPnumWatermark > 0) {
                // getUserTag returns null when no username is stored; null and 0 are then passed.
                String pnum = getUserTag();
                try {
                    byte[] pnumBytes = pnum == null ? null : pnum.getBytes("gb2312");
                    Ylrecord.getInstance().nativeSetPnum(pnumBytes,
                            pnumBytes == null ? 0 : pnumBytes.length);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else
                Ylrecord.getInstance().nativeSetPnum(null, 0);
        }

        LogHelper.logError(" create  " + started);

        return started;
    }

    public String getDeviceName() {
        return SystemUtils.getAvailableStorageText();
    }

    public String getRemainingTime() {
        RecordConfig config = Mp4Recorder.getInstance().getConfig();
        // Uses the active recorder's config when one exists and the preview config otherwise, so
        // the estimate follows the resolution actually being recorded.
        return SystemUtils.estimateRecordingHours(config == null ? previewConfig : config);
    }

    public boolean toggleTorch() {
        // The flag changes only while the packer is active; otherwise the current value is
        // returned unchanged.
        if (Mp4Recorder.getInstance().isPackerActive())
            torchOn = !torchOn;
        return torchOn;
    }

    public boolean restartRecorder() {
        // Flips WavRecorder's important flag and returns its new value.
        WavRecorder.getInstance().toggleImportant();
        return WavRecorder.getInstance().isImportant();
    }

    /**
     * Messages 2 and 3 are delayed by 4 seconds. The cancel methods remove a pending one, so a
     * later schedule call restarts the delay. All four do nothing before startPreview creates the
     * handler.
     */
    public void cancelPendingHide() {
        if (handler != null) handler.removeMessages(2);
    }

    public void scheduleHide() {
        if (handler != null) handler.sendEmptyMessageDelayed(2, 4000);
    }

    public void cancelPendingShow() {
        if (handler != null) handler.removeMessages(3);
    }

    public void scheduleShow() {
        if (handler != null) handler.sendEmptyMessageDelayed(3, 4000);
    }

    public void stopSipSession() {
        SipCommandSender.getInstance().rejectCall();
    }

    /**
     * Stores the location and address for photo watermarks on every call. For example, three calls
     * with gpsEnabled true send the location to Ylrecord on the first and third only, because
     * locationEnabled flips after each call.
     */
    public void setLocation(String location, boolean gpsEnabled, String address) {
        locationText = location;
        addressText = address;

        if (gpsEnabled && locationEnabled) {
            byte[] gps = location.getBytes();
            Ylrecord.getInstance().nativeSetLocationInfo(gps, gps.length);
        }
        locationEnabled = !locationEnabled;
    }

    public boolean isPreviewActive() {
        return previewActive;
    }

    public boolean matchesRecording(boolean recording) {
        // True when the recorder's state agrees with the given flag; a record mode of 0 or more
        // counts as recording.
        return (Mp4Recorder.getInstance().getRecordMode() >= 0) == recording;
    }

    /**
     * Starts or stops WAV audio recording. A start succeeds when startRecord returns 0; it then
     * starts the one-second title timer (message 4) and, when ack is set, plays the start tone and
     * the start announcement per mTone and mBroadcast. A stop succeeds when stopRecord returns
     * non-null.
     */
    public boolean toggleRecordSound(boolean start, boolean ack) {
        boolean ret = false;
        if (start) {
            ret = WavRecorder.getInstance().startRecord(Constants.getAudioDir(), null) == 0;
            if (ret && handler != null) {
                handler.sendEmptyMessageDelayed(4, 1000);

                if (recordStartSoundId > 0 && ack && ParamStore.getInstance().getParam().mTone > 0)
                    soundPool.play(recordStartSoundId, 1, 1, 1, 0, 1);
                if (ack && ParamStore.getInstance().getParam().mBroadcast > 0)
                    AudioPlayer.getInstance().play(((Fragment)getView()).getContext(), AudioPaths.startAudioFile);
            }
        } else {
            ret = WavRecorder.getInstance().stopRecord() != null;
            handler.removeMessages(4);
            // The end tone here also requires the MP4 record mode to be 0 or more.
            if (recordEndSoundId > 0 && ack && Mp4Recorder.getInstance().getRecordMode() >= 0
                    && ParamStore.getInstance().getParam().mTone > 0)
                soundPool.play(recordEndSoundId, 1, 1, 1, 0, 1);
            if (ack && ParamStore.getInstance().getParam().mBroadcast > 0)
                AudioPlayer.getInstance().play(((Fragment) getView()).getContext(), AudioPaths.stopAudioFile);
        }
        return ret;
    }

    /**
     * Starts a recording when none was started here and stops it otherwise. Starting needs a
     * config with positive width times height and a bound surface.
     */
    public boolean toggleRecording(boolean ack) {
        if (previewConfig == null || previewConfig.width * previewConfig.height <= 0 || surfaceTexture == null)
            return false;

        boolean state = false;
        if (mp4Recorder == null) {
            mp4Recorder = Mp4Recorder.getInstance();

            // The capture is not resized while transporting. Otherwise a failed resize abandons
            // the start and clears mp4Recorder.
            if (!Mp4Recorder.getInstance().isTransporting()) {
                boolean isSync = adjustPreviewSize();
                if (!isSync) {
                    mp4Recorder = null;
                    return false;
                }
            }

            int ret = mp4Recorder.startRecord(previewConfig);
            state = ret == 0;
            if (state) {    // record has start
                if (recordStartSoundId > 0 && ack && ParamStore.getInstance().getParam().mTone > 0)
                    soundPool.play(recordStartSoundId, 1, 1, 1, 0, 1);
                if (ack && ParamStore.getInstance().getParam().mBroadcast > 0)
                    AudioPlayer.getInstance().play(((Fragment) getView()).getContext(), AudioPaths.startVideoFile);
                // Frames go to Mp4Recorder only after a successful start. The duration timer
                // begins after 1 second, and the watchdog is posted after 10 seconds unless one is
                // already queued.
                CameraController.getInstance().setFrameCallback(Mp4Recorder.getInstance());
                handler.sendEmptyMessageDelayed(1, 1000);
                if (!handler.hasMessages(512))
                    handler.sendEmptyMessageDelayed(512, 10000);
            } else
                mp4Recorder = null;
        } else {
            if (recordEndSoundId > 0 && ack && Mp4Recorder.getInstance().getRecordMode() >= 0
                    && ParamStore.getInstance().getParam().mTone > 0)
                soundPool.play(recordEndSoundId, 1, 1, 1, 0, 1);
            if (ack && ParamStore.getInstance().getParam().mBroadcast > 0)
                AudioPlayer.getInstance().play(((Fragment) getView()).getContext(), AudioPaths.stopVideoFile);

            // The frame callback stays attached while transporting, so Mp4Recorder keeps receiving
            // frames after the recording stops.
            if (!mp4Recorder.isTransporting())
                CameraController.getInstance().setFrameCallback(null);
            // Cancels any periodic screenshot timer and task before stopping, so no task grabs
            // frames after the recorder stops.
            if (snapTimer != null) {
                snapTimer.cancel();
                snapTimer = null;
            }
            if (snapTask != null) {
                snapTask.cancel();
                snapTask = null;
            }
            mp4Recorder.stopRecord();
            handler.removeMessages(1);

            // A stop always reports true, and torchOn is reset.
            mp4Recorder = null;
            torchOn = false;

            state = true;
        }

        return state;
    }

    /**
     * Fails when the picture sizes for the active camera are unknown. The size string comes from
     * the active camera's list at index mSnapRes.
     */
    public boolean takeSnap() {
        LocalParam param = ParamStore.getInstance().getParam();
        if (param.yCameraParamBack.mSupportedPictureSizes == null) return false;
        if (CameraController.getInstance().getCameraId() != 0 && (param.yCameraParamFront == null
                || param.yCameraParamFront.mSupportedPictureSizes == null)) return false;
        burstCount = getBurstCount();
        // snapSize receives the active camera's supported picture size at index mSnapRes
        // and is passed to takePicture.
        snapSize = CameraController.getInstance().getCameraId() == 0 ?
                param.yCameraParamBack.mSupportedPictureSizes.get(param.mSnapRes) :
                param.yCameraParamFront.mSupportedPictureSizes.get(param.mSnapRes);

        // Single shot: burstCount drops to 0, so saveSnapshot posts MSG_SNAP for this picture.
        // Burst: with a count of 3, the thread takes shots at burstCount 2, 1 and 0, and only the
        // last one posts MSG_SNAP.
        if (burstCount <= 1) {
            burstCount--;
            LogHelper.logErrorTrace(TAG, "or = " +
                    ((Fragment) getView()).getActivity().getWindowManager().getDefaultDisplay().getRotation());
            return CameraController.getInstance().takePicture(cameraCallback, snapSize);
        } else {
            new Thread(burstSnapRunnable).start();
            return true;
        }
    }

    /**
     * Marks the preview active and creates the handler once, even when no surface is bound and
     * false is returned; capture starts here only after bindSurface has stored a surface. The
     * config is refreshed from stored parameters on every call with a surface, and setTorch is
     * applied again after a successful start when mirrorEnabled is set.
     */
    public boolean startPreview(RecordConfig config) {
        previewActive = true;
        if (previewConfig == null)
            previewConfig = config;
        if (handler == null)
            handler = new PreviewHandler((PreviewView) getView());
        if (surfaceTexture == null) // no surface bound yet
            return false;

        boolean ret = CameraController.getInstance().startCapture(((Fragment) getView()).getContext(),
                surfaceTexture, previewWidth, previewHeight);
        previewConfig.applyParam(ParamStore.getInstance().getParam());
        if (ret && mirrorEnabled)
            CameraController.getInstance().setTorch(mirrorEnabled);

        return ret;
    }

    /**
     * Refuses while recording or transporting, since both use the running capture; previewActive
     * is cleared regardless.
     */
    public boolean stopPreview() {
        previewActive = false;
        if (Mp4Recorder.getInstance().getRecordMode() >= 0 || Mp4Recorder.getInstance().isTransporting())
            return false;
        boolean ret = CameraController.getInstance().stopCapture();
        zoomLevel = 0;

        return ret;
    }

    /**
     * Steps the zoom by one in the requested direction within 0..maxZoom; at either limit nothing
     * changes. The value sent scales zoomLevel by mMaxZoom over maxZoom, so with mMaxZoom 30 and
     * level 5 the call sends 5. A rejected setZoom restores the previous level.
     */
    public int zoom(boolean open) {
        if(maxZoom <= 0)
            maxZoom = ParamStore.getInstance().getParam().yCameraParamBack.mMaxZoom;
        if((zoomLevel >= maxZoom && open) || (zoomLevel <= 0 && !open))
            return zoomLevel == 0 ? 1 : zoomLevel;

        int old = zoomLevel;
        if(open)
            zoomLevel ++;
        else
            zoomLevel --;

        int nativeZoom = zoomLevel * ParamStore.getInstance().getParam().yCameraParamBack.mMaxZoom / maxZoom;
        boolean ret = CameraController.getInstance().setZoom(nativeZoom);
        if(!ret)
            zoomLevel = old;
        return zoomLevel == 0 ? 1 : zoomLevel;
    }

    public boolean hasRtmpConfig() {
        // Requires an RTMP host, a user and a positive port in the database parameters.
        String ip1 = DatabaseManager.getInstance().getParam().mRtmpIP;
        int port1 = DatabaseManager.getInstance().getParam().mRtmpPort;
        String user1 = DatabaseManager.getInstance().getParam().mRtmpUser;
        return !StringUtils.isEmpty(ip1) && !StringUtils.isEmpty(user1) && port1 > 0;
    }

    /**
     * Maps the back camera's preview size at index mVideoRes to a label: a size containing 1920
     * gives 1080P, one containing 1280 gives 720P, and any other gives 480P. Without known sizes
     * it reports 720P.
     */
    public String getResolutionLabel() {
        String resolution;
        if (ParamStore.getInstance().getParam().yCameraParamBack == null ||
                ParamStore.getInstance().getParam().yCameraParamBack.mSupportPreviewSizes == null)
            resolution = "720P";
        else {
            resolution = ParamStore.getInstance().getParam().yCameraParamBack.mSupportPreviewSizes.get(
                    ParamStore.getInstance().getParam().mVideoRes);
            if (resolution.contains("1920"))
                resolution = "1080P";
            else if (resolution.contains("1280"))
                resolution = "720P";
            else
                resolution = "480P";
        }
        return resolution;
    }

    /**
     * Returns the username, or its last six characters when it is longer; for example, abcdefgh
     * gives cdefgh. Returns null when no username is stored.
     */
    public String getUserTag() {
        String id;
        String userName = ParamStore.getInstance().getParam().mUsername;
        if (userName == null)
            id = null;
        else if (userName.length() <= 6)
            id = userName;
        else
            id = userName.substring(userName.length() - 6);
        return id;
    }

    /**
     * Returns 0 when a text watermark is configured and 8 otherwise.
     */
    public int getWatermarkStyle() {
        String watermark = ParamStore.getInstance().getParam().mWatermark;
        if (watermark != null && !watermark.isEmpty())
            return 0;
        return 8;
    }

    /**
     * Shows the upload queue position. The count of live entries (delete status 0) with positive
     * progress is taken as the current index, and 1 is used when none has started. For example, 5
     * queued files with 2 started gives showMessage(5, 2, percent of the second entry). A percent
     * text containing -1 is shown as 0%, and an empty queue shows 0 of 0.
     */
    public void refreshStorageProgress() {
        ArrayList<StorageFileInfo> fileList = Constants.getUploadQueue();
        if (fileList.isEmpty())
            ((PreviewView) getView()).showMessage(0, 0, "0%");
        else {
            int effectiveCount = 0;
            int transIdx = 0;
            int total = fileList.size();
            for (int i = 0; i < total; i++) {
                if (fileList.get(i).getDeleteStatus() == 0 && fileList.get(i).getPercent() > 0)
                    effectiveCount++;
            }
            transIdx = (effectiveCount == 0) ? 1 : effectiveCount;

            String percent = fileList.get(transIdx - 1).getPercent() + "%";
            if (percent.contains("-1"))
                percent = "0%";
            ((PreviewView) getView()).showMessage(total, transIdx, percent);
        }
    }

    /**
     * Ignores entries that are not in the upload queue. The index is counted as in
     * refreshStorageProgress. When this entry reaches 100, the display moves to the next file, or
     * for the last one shows total of total with no percent. For example, 3 files all started with
     * this one at 100 gives showMessage(3, 3, null).
     */
    public void onTransferProgress(StorageFileEntry fileEntry) {
        ArrayList<StorageFileInfo> queue = Constants.getUploadQueue();
        if (queue.isEmpty() || !queue.contains(fileEntry.storageInfo))
            return;

        int doneCount = 0;
        int transIdx = 0;
        int total = queue.size();
        for (int i = 0; i < total; i++) {
            if (queue.get(i).getDeleteStatus() == 0 && queue.get(i).getPercent() > 0)
                doneCount++;
        }
        transIdx = (doneCount == 0) ? 1 : doneCount;

        if (fileEntry.storageInfo.getPercent() >= 100) {
            if (transIdx + 1 > total)
                ((PreviewView) getView()).showMessage(total, total, null);
            else
                ((PreviewView) getView()).showMessage(total, transIdx + 1, "0%");
        } else
            ((PreviewView) getView()).showMessage(total, transIdx, fileEntry.storageInfo.getPercent() + "%");
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    /**
     * After a successful switch, it caches the front camera's parameters once, resets the zoom,
     * and applies setTorch again only on camera 0 when mirrorEnabled is set.
     */
    public boolean switchCamera() {
        boolean switched = CameraController.getInstance().switchCamera();
        if (switched) {
            if (ParamStore.getInstance().getParam().yCameraParamFront == null) {
                YCameraParam param = CameraController.getInstance().getCameraParams(1);
                if (param != null) {
                    ParamStore.getInstance().getParam().yCameraParamFront = param;
                    ParamStore.getInstance().save();
                }
            }
            zoomLevel = 0;
            if (CameraController.getInstance().getCameraId() == 0 && mirrorEnabled)
                CameraController.getInstance().setTorch(mirrorEnabled);
        }
        return switched;
    }

    /**
     * Not available on camera 1. The flag flips only when setTorch succeeds, so a failed call
     * leaves it unchanged.
     */
    public boolean toggleMirror() {
        if (CameraController.getInstance().getCameraId() == 1)
            return false;
        boolean ret = CameraController.getInstance().setTorch(!mirrorEnabled);
        if(ret)
            mirrorEnabled = !mirrorEnabled;

        return ret;
    }

    // restarts the capture when the active preview width does not suit the record config
    private boolean adjustPreviewSize() {
        int w2 = CameraController.getInstance().getActiveWidth();
        LogHelper.logError("calc w = " + w2 + " cfgw:" + previewConfig.width);
        // A restart happens when the active width differs from the config width and either no
        // capture width is known, the config width is not 640, or the config is 640 while the
        // camera runs at 1920. For example, config 1920x1080 with 1280 active restarts at
        // 1920x1080; config 640 with 1920 active restarts at 1280x720; config 640 with 1280 active
        // keeps running.
        if (w2 != previewConfig.width && (w2 <= 0 || (previewConfig.width == 640 && w2 == 1920) || (previewConfig.width != 640))) {
            // A 640 config records from a 1280x720 preview, and any 1280 target uses height 720.
            int tw = previewConfig.width != 640 ? previewConfig.width : 1280;
            int th = tw == 1280 ? 720 : previewConfig.height;
            previewWidth = tw;
            previewHeight = th;
            CameraController.getInstance().stopCapture();
            if (!CameraController.getInstance().startCapture(((Fragment) getView()).getContext(), surfaceTexture, tw, th))
                return false;
            // setTorch is applied again on the new capture when mirrorEnabled is set.
            if (mirrorEnabled)
                CameraController.getInstance().setTorch(mirrorEnabled);
        }
        return true;
    }

    /**
     * Watermarks the bitmap with the date, address, user tag and text watermark, rotated by or,
     * then saves it to the photo path for MSG_SNAP or the screenshot path otherwise. The address
     * is used only when mGps is on, a location other than the default has arrived, and an address
     * is known.
     */
    private void saveSnapshot(Bitmap bitmap, int or, EventbusMessage msg) {
        Date date = new Date(System.currentTimeMillis());
        String watermark = ParamStore.getInstance().getParam().mWatermark;
        String gps;

        if (ParamStore.getInstance().getParam().mGps > 0 &&
                !locationText.equals("E 0.0 N 0.0") && addressText != null) {
            gps = addressText;
            LogHelper.logError("addr:" + addressText);
        } else
            gps = null;

        String user = null;
        if (ParamStore.getInstance().getParam().mPnumWatermark > 0)
            user = getUserTag();

        Bitmap added = BitmapUtils.rotateAndWatermark(bitmap,
                DateFormatter.formatDate(date, DateFormatter.dashDateTimeFormat),
                gps, user, watermark, or);
        String filePath = BitmapUtils.saveBitmap(added, msg == EventbusMessage.MSG_SNAP ?
                Constants.buildImagePath(date, DateFormatter.defaultFileFormat) :
                Constants.buildScreenshotPath(date, DateFormatter.defaultFileFormat));

        // Only photos post the result, record the last file and wake the burst thread; screenshots
        // are just saved. A null path posts MSG_SNAP with no data.
        if (msg == EventbusMessage.MSG_SNAP) {
            if (burstCount <= 0) {
                Map<EventbusMessage, String> params = new HashMap<EventbusMessage, String>();
                params.put(msg, filePath);
                EventPoster.post(getView(), msg, filePath == null ? null : params);
            }

            StorageUtils.saveLastFile(filePath);

            synchronized (snapLock) {
                snapDone = true;
                snapLock.notifyAll();
            }
        }

        // The watermarked copy is recycled after saving, and any error from recycling is ignored.
        try {
            if (added != null && !added.isRecycled())
                added.recycle();
        } catch (Exception e) {
        }
    }

    private void loadSounds(Context context) {
        // Pool of up to 4 streams on the music stream; ids are kept for the shutter, record-start
        // and record-end tones.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        snapSoundId = soundPool.load(context, R.raw.camera_click, 1);
        recordStartSoundId = soundPool.load(context, R.raw.videorecord, 1);
        recordEndSoundId = soundPool.load(context, R.raw.videorecordend, 1);
        LogHelper.logError("load snap " + snapSoundId + " rec1" + recordStartSoundId
                + " rec2 " + recordEndSoundId);
    }

    private int getBurstCount() {
        // An mBurstCnt of 0 means a single shot; any other value gives 3.
        int cnt = ParamStore.getInstance().getParam().mBurstCnt;
        if (cnt == 0)
            return 1;
        else {
            if (cnt == 1)
                return 3;
            else
                return 3;
        }
    }

    /**
     * Periodic frame grab during a recording. It does nothing when the view is gone or nothing is
     * recording, logs grabs slower than 5 ms, and saves the last frame as a screenshot with the
     * camera's image rotation. toggleRecording cancels the task and its timer when recording
     * stops.
     */
    private class ScreenshotTask extends TimerTask {
        PreviewPresenter presenter;

        @Override
        public void run() {
            if (presenter.getView() == null || Mp4Recorder.getInstance().getRecordMode() < 0)
                return;

            long millis = System.currentTimeMillis();
            Bitmap bitmap = CameraController.getInstance().convertLastFrame(((Fragment) presenter.
                    getView()).getContext());
            if (System.currentTimeMillis() - millis > 5)
                LogHelper.logError("shot use:" + (System.currentTimeMillis() - millis));

            if (bitmap != null) {
                presenter.saveSnapshot(bitmap, CameraController.getInstance().getImageRotation(),
                        EventbusMessage.MSG_SCREENSHOT);
            } else
                LogHelper.logError("screen short err");
        }
    }
}
