/*
 * Drives one shared recording session that turns camera and microphone input into an MP4 file, an
 * RTMP stream and an optional transport listener. startRecord copies the config and, unless
 * recordMode is 1, opens an Mp4Muxer. It then starts a video path (a VideoEncoder when
 * useTransEncoder is set, or the native Ylrecord) and an audio path (AudioEncoder, or AudioCapture
 * feeding Ylrecord). Raw frames arrive through the capture callbacks; encoded config and frames
 * come back through onAVEncData and onAVFormat, which hand them to the muxer, RtmpSender and
 * transListener. The lock field guards session state, muxLock guards the muxer reference against
 * encoder callbacks, and listenerLock guards transListener. Transport can share the VideoEncoder
 * with recording, so config and the encoder are kept while either one is active.
 */
package com.zenlalio.mrec.comm.ylmp4;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.zenlalio.mrec.comm.ylcamera.CameraController;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.ysip.database.DatabaseManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Record video
 */
public class Mp4Recorder implements CaptureListener, EncodedDataListener {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile Mp4Recorder instance = null;
    private RecordConfig config;
    /**
     * Written only while holding lock; encoder callbacks also read it under muxLock before writing
     * samples.
     */
    private boolean recording; // record toggle Value
    private byte[] lock = new byte[0];
    private byte[] muxLock = new byte[0];
    private Ylrecord ylRecord;
    private AudioEncoder hwEncoder;
    private VideoEncoder transEncoder;
    private long startTimeNanos = 0;
    private byte[] yuvBuffer, audioBuffer;
    private byte[] secondaryBuffer;
    private EncodedDataListener transListener;

    /**
     * Initial audio codec config, replaced by whatever the encoder later reports in onAVEncData or
     * onAVFormat.
     */
    private byte[] audioConfig = new byte[]{0x12, (byte) 0x90};
    /**
     * Latest video codec config (parameter sets); it is prepended to every key frame sent to RTMP
     * or the transport listener.
     */
    private byte[] videoConfig;
    private MediaFormat videoFormat;
    private Mp4Muxer muxer;
    private Timer packTimer, splitTimer;
    private PackTask packTask;
    /**
     * True while startTransport holds the VideoEncoder; it stops stop/release paths from tearing
     * down the shared encoder and config.
     */
    private boolean transporting = false;
    private byte[] listenerLock = new byte[0];

    /**
     * Returns -1 when idle, otherwise the active config's recordMode.
     */
    public int getRecordMode() {
        synchronized (lock) {
            return !recording ? -1 : config.recordMode;
        }
    }

    public static Mp4Recorder getInstance() {
        if (instance == null) {
            synchronized (Mp4Recorder.class) {
                if (instance == null) {
                    instance = new Mp4Recorder();
                }
            }
        }
        return instance;
    }

    private Mp4Recorder() {
    }

    /**
     * @param config record config
     * @return error code
     */
    public int startRecord(RecordConfig config) {
        // Already recording counts as success and returns 0 without touching the running session.
        synchronized (lock) {
            if (recording) {
                LogHelper.logInfo("is already recording !");
                return 0;
            }
            if (config == null || !config.isValid()) {
                return -100;
            }
            // When transport is already running, its config is kept and the caller's is not
            // copied, but audioDisabled, outputPath and packTime below are still read from the
            // argument.
            if (this.config == null) {
                this.config = config.copy();
            } else {
                LogHelper.logError(" transporting and record," + this.config.width + ":" + this.config.useTransEncoder + ":" + this.config.recordMode);
            }
            // recordMode 1 skips the file muxer, so that session only streams.
            if (this.config.recordMode != 1) {
                this.muxer = new Mp4Muxer();
                muxer.setNeedAudio(!config.audioDisabled);
                muxer.startRecording(config.outputPath);
            }
            // codecType 1 can only be produced by the VideoEncoder path, so it forces
            // useTransEncoder.
            if (this.config.codecType == 1) {
                this.config.useTransEncoder = true;
            }
            // The native path with a 640-wide config needs a side buffer for the scaled copy:
            // 640*480*3/2 = 460800 bytes of YUV 4:2:0.
            if (this.config.width == 640 && !this.config.useTransEncoder) {
                secondaryBuffer = new byte[640 * 480 * 3 / 2];
            }
            recording = startSources() == 0;
            // On failure the muxer and encoders are torn down, but the config survives if
            // transport still uses it.
            if (!recording) {
                if (muxer != null) muxer.stopRecording();
                releaseResources();
                if (!transporting) this.config = null;
                return -1;
            }
            startTimeNanos = System.nanoTime();
            if (recording && muxer != null) {
                packTimer = new Timer();
                packTask = new PackTask();
                LogHelper.logError("cfg.packTime: " + config.packTime);
                // packTime is in seconds; for 60 the task first runs after 60000 ms and then every
                // 60000 ms. With 0 it first runs after 30 minutes and then checks the file size
                // each minute.
                if (config.packTime > 0) {
                    packTimer.schedule(packTask, (long) config.packTime * 1000, (long) config.packTime * 1000);
                } else {
                    // default is 30 minute
                    packTimer.schedule(packTask, 30 * 60 * 1000, 1 * 60 * 1000);
                }
            }
        }
        // Any recordMode other than 0 also opens the RTMP stream, on a separate thread so the
        // connection does not block the caller; height is passed before width, in that order.
        if (recording && (this.config.recordMode != 0)) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    net.ixvemex.rtmp_client.RtmpSender.getInstance().open(DatabaseManager.getInstance().getParam().mRtmpIP, DatabaseManager.getInstance().getParam().mRtmpPort, DatabaseManager.getInstance().getParam().mRtmpUser, Mp4Recorder.this.config.height, Mp4Recorder.this.config.width);
                }
            }).start();
        }
        LogHelper.logError("startRec " + this.config.width + "    " + this.config.packTime + "   ret = " + recording + ":" + this.config.useHwEncoder + ":" + this.config.useTransEncoder);
        return recording ? 0 : -1;
    }

    /**
     * Returns the muxer's finished file path, or null when not recording or when no muxer was
     * used.
     */
    public String stopRecord() {
        synchronized (lock) {
            LogHelper.logError("StopRecord ");

            if (!recording) return null;
            String filePath;
            // Timers are cancelled first so that PackTask cannot split the file while the muxer is
            // being stopped.
            if (null != packTimer) {
                packTimer.cancel();
                packTimer = null;
            }
            if (null != packTask) {
                packTask.cancel();
                packTask = null;
            }

            releaseResources();
            recording = false;
            filePath = muxer == null ? null : muxer.stopRecording();
            // Clearing the reference under muxLock makes encoder callbacks still in flight skip
            // their writes instead of using a stopped muxer.
            synchronized (muxLock) {
                muxer = null;
            }
            if (null != splitTimer) {
                splitTimer.cancel();
                splitTimer = null;
            }
            secondaryBuffer = null;
            // While transporting, the video format and config are kept so that key frames can
            // still be prefixed with the codec config.
            if (!transporting) {
                videoFormat = null;
                videoConfig = null;
                config = null;
            }
            LogHelper.logError("StopRecord end");
            // The RTMP close runs on a separate thread, so the lock is not held across network
            // shutdown.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    net.ixvemex.rtmp_client.RtmpSender.getInstance().close();
                }
            }).start();
            return filePath;
        }
    }

    /**
     * Both packer queries return false when there is no muxer, as during a transport-only session.
     */
    public boolean isPackerActive() {
        return muxer != null && muxer.toggleImpMode();
    }

    public boolean isPackerReady() {
        return muxer != null && muxer.isImpMode();
    }

    /**
     * Video is started before audio; a video failure maps to -1, while an audio failure passes its
     * own code through (-2 when capture fails).
     */
    private int startSources() {
        int ret = initVideo();
        if (ret != 0) return -1;
        if ((ret = initAudio()) != 0) return ret;
        return 0;
    }

    /**
     * Called from both stop paths and from the startRecord failure path, so it tolerates any
     * subset of resources being null.
     */
    private void releaseResources() {
        if (hwEncoder != null) {
            hwEncoder.setListener(null);
            hwEncoder.release();
            hwEncoder = null;
        } else { // close if use sw encoder
            AudioCapture.getInstance().removeListener(this);
            AudioCapture.getInstance().stopCapture();
        }
        // The video encoder is kept alive while transport still depends on it.
        if (!transporting && null != transEncoder) {
            transEncoder.setListener(null);
            transEncoder.release();
            transEncoder = null;
        }
        if (ylRecord != null) {
            ylRecord.nativeUninit();
            ylRecord.setOnEncDataListener(null);
            ylRecord = null;
        }
    }

    /**
     * @return error code
     */
    private int initVideo() {
        // An encoder already created by startTransport is reused as is, and 0 is returned without
        // restarting it.
        if (config.useTransEncoder) {
            if (transEncoder == null) {
                transEncoder = new VideoEncoder(config.codecType, config);
                transEncoder.setListener(this);
                return transEncoder.start(config);
            }
            return 0;
        }
        ylRecord = Ylrecord.getInstance();
        ylRecord.setOnEncDataListener(this);
        int ret = ylRecord.nativeInit(config.height, config.width, config.frameRate, config.bitrate, config.audioBitrate,
                config.audioChannels, config.outputPath, false, false);
        // Buffers are sized from the config; 1280x720 gives a 1382400-byte YUV buffer, and 2 audio
        // channels give 2*6144/8 = 1536 bytes for encoded audio.
        if (ret == 0) {
            yuvBuffer = new byte[config.width * config.height * 3 / 2];
            audioBuffer = new byte[config.audioChannels * 6144 / 8];
            ylRecord.nativeSetWatermarkState(true, 1);
        } else {
            LogHelper.logInfo("init ylrecord err :" + ret);
        }
        return ret;
    }

    private int initAudio() {
        // The hardware encoder delivers its output through onAVEncData and onAVFormat; the
        // software path receives PCM through onAudioCapture instead.
        if (config.useHwEncoder) {
            hwEncoder = new AudioEncoder(config);
            hwEncoder.setListener(this);
            return hwEncoder.start(config);
        } else {
            if (!AudioCapture.getInstance().startCapture()) {
                LogHelper.logInfo("open audio capture  err !");
                return -2;
            }
            AudioCapture.getInstance().addListener(this);
        }
        return 0;
    }

    /**
     * Whole seconds since startRecord, truncated; for example, 2.9e9 elapsed ns gives 2. Returns 0
     * when idle.
     */
    public int getRecordDuration() {
        return recording ? (int) ((System.nanoTime() - startTimeNanos) / 1000000000) : 0;
    }

    @Override
    public void onAudioCapture(byte[] data, int nread) {
        synchronized (lock) {
            if (ylRecord == null) return;
            long s = System.currentTimeMillis();

            int nret = ylRecord.nativeProcAudio(data, nread, audioBuffer);
            if (nret > 0 && muxer != null) {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                info.set(0, nret, System.nanoTime() / 1000, 0);
                muxer.writeAudioSample(info, audioBuffer, nret);
            }
            long x = System.currentTimeMillis();
            // Logs when one encode call takes more than 10 ms.
            if (x - s > 10)
                LogHelper.logInfo("aac use:" + (x - s));

        }
    }

    @Override
    public void onVideoCapture(byte[] data, int len) {
        synchronized (lock) {
            if (ylRecord == null) {
                if (transEncoder != null) transEncoder.onVideoCapture(data, len);
                return;
            }
            if (secondaryBuffer == null) {
                ylRecord.nativeProcVideo(data, len, config.width, config.height, yuvBuffer, null, 0, 0, 1, CameraController.getInstance().getCameraOrientation(), null, 1);
            } else {
                // the captured frame is 1280x720, a 640x480 copy goes to the secondary buffer
                ylRecord.nativeProcVideo(data, len, 1280, 720, yuvBuffer, secondaryBuffer, 640, 480, 1, CameraController.getInstance().getCameraOrientation(), null, 1);
            }
        }
    }

    /**
     * callback when encoded audio/video frame is output
     *
     * @param type   frame type
     * @param buffer frame data
     * @param len    frame len
     */
    @Override
    public void onAVEncData(int type, byte[] buffer, int len) {
        // Logs bytes 4 to 7 of config and key frames; ordinary audio and video frames are not
        // logged.
        if (type != 4 && type != 2)
            LogHelper.logDebug("type:" + type + "  :" + bytesToHex(buffer, 4, 8));
        switch (type) {
            case 0: // video config
                // A copy is kept because the buffer belongs to the caller and the config is reused
                // for later key frames.
                videoConfig = new byte[len];
                System.arraycopy(buffer, 0, videoConfig, 0, len);
                MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, config.height, config.width);
                format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate);
                int sindex = 0;
                // find the start code that separates sps and pps
                for (int i = 4; i + 3 < len; ++i) {
                    if (buffer[i] == 0 && buffer[i + 1] == 0 && buffer[i + 2] == 0 && buffer[i + 3] == 1) {
                        sindex = i;
                        break;
                    }
                }
                // With no second start code, the muxer format is not set, although videoConfig has
                // already been updated.
                if (sindex <= 0) {
                    LogHelper.logInfo("find ext err!");
                    return;
                }
                byte[] sps = new byte[sindex];
                System.arraycopy(buffer, 0, sps, 0, sps.length);
                byte[] pps = new byte[len - sindex];
                System.arraycopy(buffer, sindex, pps, 0, pps.length);
                LogHelper.logInfo("sps = " + bytesToHex(sps, 0, sps.length));
                LogHelper.logInfo("pps = " + bytesToHex(pps, 0, pps.length));
                format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
                format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
                synchronized (muxLock) {
                    if (muxer != null) muxer.setFormat(format, 0, videoConfig);
                }
                LogHelper.logError("v format:" + bytesToHex(buffer, 0, len));
                break;
            case 1: // audio config
                LogHelper.logError("a format:" + bytesToHex(buffer, 0, len));
                format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, config.audioBitrate, config.audioChannels);
                format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
                audioConfig = new byte[len];
                System.arraycopy(buffer, 0, audioConfig, 0, len);
                format.setByteBuffer("csd-0", ByteBuffer.wrap(audioConfig));
                synchronized (muxLock) {
                    if (muxer != null) {
                        muxer.setFormat(format, 1, audioConfig);
                    }
                }
                break;
            case 2: // audio frame
                synchronized (muxLock) {
                    if (recording && muxer != null) {
                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                        // Presentation time is passed as 0 here, unlike the native audio path,
                        // which stamps nanoTime.
                        info.set(0, len, 0, 0);
                        muxer.writeAudioSample(info, buffer, len);
                    }
                }
                // Audio is held back from RTMP until the sender stops waiting for a key frame.
                if (net.ixvemex.rtmp_client.RtmpSender.getInstance().isConnected()) {
                    if (!net.ixvemex.rtmp_client.RtmpSender.getInstance().isWaitingForKeyFrame()) {
                        byte[] bytes = new byte[len];
                        System.arraycopy(buffer, 0, bytes, 0, len);
                        net.ixvemex.rtmp_client.RtmpSender.getInstance().sendAudio(bytes, 0, bytes.length);
                    }
                }
                break;
            case 3: // key video frame
            case 4: { // video frame
                // A frame without a leading 00 00 00 01 start code is only logged; it is still
                // muxed and sent.
                if (buffer[0] != 0 || buffer[1] != 0 || buffer[2] != 0 || buffer[3] != 1) {
                    LogHelper.logError(type + "len :" + len + " unknown  :" + bytesToHex(buffer, 0, 16));
                }
                synchronized (muxLock) {
                    if (recording && muxer != null) {
                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                        info.set(0, len, 0
                                , type == 3 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                        muxer.writeVideoSample(info, buffer, len);
                    }
                }
                if (net.ixvemex.rtmp_client.RtmpSender.getInstance().isConnected() || (null != transListener && transporting)) {
                    byte[] bytes = null;
                    // Key frames are sent with the codec config in front; for example, a 30-byte
                    // config and a 5000-byte frame give 5030 bytes.
                    if (type == 3) {
                        bytes = new byte[videoConfig.length + len];
                        System.arraycopy(videoConfig, 0, bytes, 0, videoConfig.length);
                        System.arraycopy(buffer, 0, bytes, videoConfig.length, len);
                    } else {
                        bytes = new byte[len];
                        System.arraycopy(buffer, 0, bytes, 0, len);
                    }
                    if (net.ixvemex.rtmp_client.RtmpSender.getInstance().isConnected()) {
                        // While the sender waits for a key frame, only type 3 passes; after that
                        // every frame passes.
                        if (!net.ixvemex.rtmp_client.RtmpSender.getInstance().isWaitingForKeyFrame()
                                || (net.ixvemex.rtmp_client.RtmpSender.getInstance().isWaitingForKeyFrame() && type == 3)) {
                            net.ixvemex.rtmp_client.RtmpSender.getInstance().sendVideo(type == 3, bytes, 0, bytes.length);
                        }
                    }
                    // The listener gets the same prefixed bytes, checked again under listenerLock
                    // because setTransListener can clear it concurrently.
                    synchronized (listenerLock) {
                        if (null != transListener && transporting)
                            transListener.onAVEncData(type, bytes, bytes.length);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onAVFormat(MediaFormat format, int type, byte[] csdBytes) {
        LogHelper.logError("fomat is " + type);
        if (type == 1) {
            audioConfig = csdBytes;
            synchronized (muxLock) {
                // When audio arrives, a known video format is set again first, so the muxer gets
                // video before audio.
                if (videoFormat != null && muxer != null) {
                    LogHelper.logError("vfmt ");
                    muxer.setFormat(videoFormat, 0, videoConfig);
                }
            }
        } else {
            videoFormat = format;
            videoConfig = csdBytes;
        }
        synchronized (muxLock) {
            if (muxer != null) {
                muxer.setFormat(format, type, type == 0 ? videoConfig : audioConfig);
            }
        }
    }

    /**
     * Runs on packTimer. With packTime > 0 it finishes the current segment on every tick;
     * otherwise it does so only once the file reaches 1500 MiB (1572864000 bytes).
     */
    private class PackTask extends TimerTask {

        @Override
        public void run() {
            synchronized (lock) {
                if (null == muxer) return;
                if (config.packTime > 0) {
                    LogHelper.logInfo("packet ...");
                    if (muxer != null)
                        muxer.stopMuxer();
                } else {
                    File file = new File(muxer.getOutputPath());
                    if (file.length() >= (long) 1500 * 1024 * 1024) {
                        LogHelper.logInfo("reach max file size,pack it");
                        if (muxer != null)
                            muxer.stopMuxer();
                    }
                }
            }
        }
    }

    /**
     * maxLen is an end index, not a count; bytes offset to maxLen-1 are printed as space-separated
     * two-digit hex, for example 0x0A gives " 0a".
     */
    private static String bytesToHex(byte[] bytes, int offset, int maxLen) {
        String s = "";
        for (int i = offset; i < maxLen; ++i) {
            String x = Integer.toHexString(bytes[i] & 0xff);
            if (x.length() == 1) x = "0" + x;
            s += " " + x;
        }
        return s;
    }

    /**
     * Returns the shared config object itself, or null when neither recording nor transport is
     * active.
     */
    public RecordConfig getConfig() {
        return config;
    }

    public boolean isTransporting() {
        synchronized (lock) {
            return transporting;
        }
    }

    /**
     * start transport video.
     */
    public boolean startTransport(RecordConfig config) {
        // Returns true when transport is already running or when it is enabled successfully.
        synchronized (lock) {
            if (transporting) {
                LogHelper.logError("transport is already start!");
                return true;
            }
            if (this.config == null) {
                this.config = config.copy();
            }
            // With no encoder running, a new one is started; if it fails to start, it is released,
            // and the config is cleared unless recording still needs it.
            if (transEncoder == null) {
                transEncoder = new VideoEncoder(this.config.codecType, this.config);
                transEncoder.setListener(this);

                transporting = transEncoder.start(this.config) == 0;
                if (!transporting) {
                    transEncoder.setListener(null);
                    transEncoder.release();
                    transEncoder = null;
                }
                LogHelper.logError("transport:" + transporting + "   " + this.config.width);
                if (!transporting && !recording) this.config = null;
                return transporting;
            } else { //using encoder when recording
                transporting = true;
                LogHelper.logError("recording and transport");
                return true;
            }
        }
    }

    public void stopTransport() {
        synchronized (lock) {
            if (!transporting) return;
            // transporting is cleared before releaseResources so that the shared encoder is
            // actually released when recording is off.
            transporting = false;
            setTransListener(null);
            if (!recording) {
                releaseResources();
                config = null;
                videoFormat = null;
                videoConfig = null;
                LogHelper.logError("transport stop");
            } else {
                // While recording continues, the encoder stays and its bitrate is reset through
                // recoverBitrate.
                transEncoder.recoverBitrate();
            }
        }
    }

    public void setTransListener(EncodedDataListener listener) {
        synchronized (listenerLock) {
            LogHelper.logError("set transEnc listener " + listener);
            transListener = listener;
        }
    }

    /**
     * mute tranport video
     *
     * @param mute switch
     * @return 0 if success
     */
    public int setTransportMute(boolean mute) {
        // Returns 0 when not transporting, otherwise the encoder's adjustBitrate result, or -1
        // when there is no encoder.
        if (!transporting) return 0;
        synchronized (lock) {
            if (transEncoder != null) {
                return transEncoder.adjustBitrate(mute);
            }
            return -1;
        }
    }

    /**
     * request a key frame
     *
     * @return 0 if success
     */
    public int requestKeyFrame() {
        // Returns -1 when not transporting or when there is no encoder; otherwise it calls
        // setFpsLevel(false) and returns 0.
        if (!transporting) return -1;
        synchronized (lock) {
            if (transEncoder != null) {
                transEncoder.setFpsLevel(false);
                return 0;
            }
            return -1;
        }
    }
}
