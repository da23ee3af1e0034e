/*
 * Encodes the shared microphone capture to AAC-LC at 32 kHz, stereo, 64 kbit/s. It runs as a
 * BaseEncoder registered as an AudioCapture listener. init opens and starts the codec, subscribes
 * to PCM, starts the inherited worker that drains frameQueue into the codec, then starts capture;
 * uninit undoes these steps in reverse.
 */
package com.zenlalio.mrec.comm.ylmp4;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.zenlalio.mrec.utils.log.LogHelper;

public class AudioEncoder extends BaseEncoder {

    private AudioCapture audioCapture;

    public AudioEncoder(RecordConfig config) {
        super(0, config);
    }

    @Override
    public boolean init(RecordConfig config) {
        // openEncoder sets running to true; the worker started below would exit at once if running
        // were still false.
        if (openEncoder() != 0)
            return false;
        audioCapture = AudioCapture.getInstance();
        audioCapture.addListener(this);
        if (thread == null) {
            thread = new Thread(workerTask);
            thread.start();
        }
        return audioCapture.startCapture();
    }

    @Override
    public void uninit() {
        // Does nothing when the codec never opened or uninit already ran.
        if (!running) {
            return;
        }
        LogHelper.logInfo("uninit");
        running = false;
        // Must come before stopCapture, which refuses to stop while any listener is still
        // registered.
        audioCapture.removeListener(this);
        audioCapture.stopCapture();
        audioCapture = null;
        // The worker is joined before the codec is stopped so processFrame is not running against
        // a released codec.
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            thread = null;
        }
        LogHelper.logInfo("uninit size = " + frameQueue.size());
        frameQueue.clear();
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        LogHelper.logInfo("uninit end");
    }

    private int openEncoder() {
        try {
            codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
            mimeType="audio/mp4a-latm";
            MediaFormat mediaFormat = MediaFormat.createAudioFormat(mimeType, 32000, 2);
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
            codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
           codec.start();
        } catch (Exception e) {
            LogHelper.logError("Open audio encoder failed: " + e.toString());
            if (codec != null) {
                codec.release();
            }
            codec = null;
            return -1;
        }
        LogHelper.logInfo("Open audio encoder suc ");
        running = true;
        return 0;
    }
}
