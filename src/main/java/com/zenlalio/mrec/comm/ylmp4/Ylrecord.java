/*
 * Process-wide singleton over the native mrec library. It declares the JNI entry points for setup
 * with an output path, audio and video processing, device, location and number info, watermark
 * state and teardown. As an EncodedDataListener it forwards encoded packets to a single callback.
 * The library loads in a static initializer and a failure is only logged, so later native calls
 * would throw UnsatisfiedLinkError.
 */
package com.zenlalio.mrec.comm.ylmp4;

import android.media.MediaFormat;

import com.zenlalio.mrec.utils.log.LogHelper;

public class Ylrecord implements EncodedDataListener {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile Ylrecord instance = null;
    private EncodedDataListener mCallback;


    static {
        try {
            System.loadLibrary("mrec");
        } catch (Throwable e) {
            LogHelper.logInfo("load err:"+e.toString());
        }
    }

    private Ylrecord() {

    }

    public static Ylrecord getInstance() {
        if (instance == null) {
            synchronized (Ylrecord.class) {
                if (instance == null) {
                    instance = new Ylrecord();
                }
            }
        }

        return instance;
    }

    public void setOnEncDataListener(EncodedDataListener callback) {
        // Holds one callback; a later call replaces it and null turns forwarding off.
        mCallback = callback;
    }

    @Override
    public void onAVEncData(int nMediaType, byte[] data, int len) {
        if (mCallback != null) {
            mCallback.onAVEncData(nMediaType, data, len);
        }
    }

    @Override
    public void onAVFormat(MediaFormat audioMediaFormat, int nAudioIndex, byte[] configData) {
    }

    public final native int nativeInit(int width, int height, int videoBitRate, int frameRate, int audioBitRate,
                                       int audioChannelCount, String fileSavePath, boolean disableAudio,boolean trans);

    public final native int nativeProcAudio(byte[] pData, int len, byte[] out);

    public final native int nativeProcVideo(byte[] srcVideoData, int videoDataLen, int width, int height,
                                            byte[] out, byte[] pWaterBuffer, int nWidth_tart, int nHeight_tart, int rotateDegrees, int frontCamera, byte[] skip, int batteryCapacity);

    public final native int nativeSetDevInfo(byte[] data, int size);

    public final native int nativeSetLocationInfo(byte[] data, int size);

    public final native int nativeSetPnum(byte[] data, int size);

    public final native int nativeUninit();

    public final native void nativeSetWatermarkState(boolean show, int type);

}
