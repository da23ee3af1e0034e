/*
 * Forwards microphone buffers from the shared AudioCapture to a single AudioDataListener sink, as
 * a lazily created singleton. open registers this object as a listener and starts capture; close
 * unregisters it, stops capture and drops the singleton, so the next getInstance builds a new
 * object without the earlier sink. getState exposes the capture's audio session id for the player
 * to share.
 */
package com.zenlalio.mrec.ysip.sip.codecs;

import android.util.Log;

import com.zenlalio.mrec.comm.ylmp4.AudioCapture;
import com.zenlalio.mrec.comm.ylmp4.CaptureListener;
import com.zenlalio.mrec.ysip.sip.media.AudioDataListener;

public class G711Capture implements CaptureListener {

    private static volatile G711Capture instance;
    private AudioDataListener sink;
    private AudioCapture recorder;
    private boolean blocked;
    private final String tag;
    private boolean shielded;

    private G711Capture() {
        this.tag = "YL-AG711";
        this.shielded = false;
    }

    @Override
    public void onVideoCapture(byte[] data, int datalen) {
    }

    /**
     * Replaces any earlier sink.
     */
    public boolean setSink(AudioDataListener audioSink) {
        this.sink = audioSink;
        return true;
    }

    /**
     * Double-checked creation on the volatile field makes concurrent first calls share one
     * instance.
     */
    public static G711Capture getInstance() {
        if (instance == null) {
            synchronized (G711Capture.class) {
                if (instance == null) {
                    instance = new G711Capture();
                }
            }
        }
        return instance;
    }

    private boolean startRecorder() {
        // getStatus always returns 0, so this check never blocks the start.
        if (getStatus() != 0) {
            return false;
        }
        this.recorder = AudioCapture.getInstance();
        this.recorder.addListener(this);
        Log.e("YL-AG711", "init");
        return this.recorder.startCapture();
    }

    private void stopRecorder() {
        // Requires a prior open, since recorder is used without a null check.
        this.recorder.removeListener(this);
        this.recorder.stopCapture();
        this.recorder = null;
        Log.e("YL-AG711", "uninit end");
        synchronized (this) {
            instance = null;
        }
    }

    public int open() {
        if (startRecorder()) {
            return 0;
        }
        return -1;
    }

    public int getState() {
        if (this.recorder != null) {
            return this.recorder.getAudioSessionId();
        }
        return -1;
    }

    public void close() {
        stopRecorder();
    }

    @Override
    public void onAudioCapture(byte[] data, int datalen) {
        // While shielded or blocked, the sink is still called once per captured buffer, but with
        // null and length 0 instead of the data.
        if (this.shielded || this.blocked) {
            if (this.sink != null) {
                this.sink.onAudioData(null, 0);
            }
        } else if (this.sink != null) {
            this.sink.onAudioData(data, datalen);
        }
    }

    private int getStatus() {
        return 0;
    }
}
