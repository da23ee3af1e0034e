/*
 * Captures 16-bit stereo microphone PCM at 32 kHz through one shared AudioRecord and hands each
 * 4096-byte read to every registered CaptureListener. startCapture opens the recorder, with an
 * acoustic echo canceler when the platform offers one, starts recording and launches a CaptureLoop
 * thread. That loop reads while the volatile recording flag is set and calls the listeners under
 * listenerLock. stopCapture tears down only after all listeners are gone: it joins the thread,
 * releases the recorder and canceler, and clears the singleton so the next getInstance builds a
 * fresh one.
 */
package com.zenlalio.mrec.comm.ylmp4;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;

import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class AudioCapture {
    private int audioSource;
    private int channelConfig;
    private int audioFormat;
    private int sampleRate;
    private static AudioCapture instance = null;
    /**
     * Static so CaptureLoop reads it through the class; null means the recorder is not open, and
     * the loop stops when it sees null.
     */
    public static AudioRecord audioRecord;
    private int bufferSizeInBytes;
    private Thread captureThread = null;
    /**
     * Volatile because startCapture and stopCapture write it on the caller's thread while the
     * capture thread polls it on each loop iteration.
     */
    private volatile boolean recording = false;
    private List<CaptureListener> listeners = new ArrayList<CaptureListener>();
    /**
     * Guards listeners, so add or remove blocks while a buffer is being handed to the listeners.
     */
    private byte[] listenerLock = new byte[0];
    /**
     * Session of the recorder that carries the echo canceler; stays -1 when the canceler cannot be
     * created.
     */
    private int audioSessionId = -1;
    private AcousticEchoCanceler echoCanceler = null;


    private AudioCapture(int aAudioSource, int aSampleRate, int aChannelConfig, int aAudioFormat) {
        audioRecord = null;
        audioSource = aAudioSource;
        channelConfig = aChannelConfig;
        audioFormat = aAudioFormat;
        sampleRate = aSampleRate;
        captureThread = null;
        bufferSizeInBytes = 0;
    }

    /**
     * Every instance uses fixed settings (MIC, 32000 Hz, stereo, 16-bit), so callers cannot choose
     * the format.
     */
    public static AudioCapture getInstance() {
        if (instance == null) {
            synchronized (AudioCapture.class) {
                if (instance == null) {
                    instance = new AudioCapture(MediaRecorder.AudioSource.MIC, 32000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                }
            }
        }

        return instance;
    }


    /**
     * Returns 0 when a recorder is already open, 0 after creating one, and -1 if the AudioRecord
     * constructor throws.
     */
    private int openRecord() {
        if (audioRecord != null) {
            LogHelper.logInfo("audio capture has been opened");
            return 0;
        }

        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        LogHelper.logInfo("mBufferSizeInBytes: " + bufferSizeInBytes);
        try {
            // Requests ten times the platform minimum buffer, giving the recorder room to keep
            // samples while the capture thread is busy with listeners.
            audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSizeInBytes * 10);
            setupEchoCanceler(audioRecord);
        } catch (Exception e) {
            LogHelper.logInfo(e.toString());
            return -1;
        }

        LogHelper.logInfo("msource: " + audioSource + "mSampleRate:" + sampleRate + "mChannelConfig:" + channelConfig + "mAudioFormat" + audioFormat);
        return 0;
    }


    public boolean addListener(CaptureListener listener) {
        LogHelper.logError("registerAudioCapListener:" + (listener != null ? listener.toString() : "null"));

        synchronized (listenerLock) {

            // Duplicate registrations are ignored, so each listener is called once per buffer.
            if (!listeners.contains(listener))
                listeners.add(listener);
            return true;
        }

    }

    public boolean removeListener(CaptureListener listener) {
        synchronized (listenerLock) {
            listeners.remove(listener);
            return true;
        }

    }


    /**
     * Idempotent: returns true at once if already recording; on a startRecording failure it frees
     * the canceler and recorder so a later call opens from scratch.
     */
    public synchronized boolean startCapture() {
        LogHelper.logInfo("startCapture");

        if (recording)
            return true;

        if (openRecord() != 0)
            return false;

        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            LogHelper.logError("audio startRecording err:" + e.toString());
            if (echoCanceler != null) {
                echoCanceler.release();
                echoCanceler = null;
            }
            audioRecord.release();
            audioRecord = null;
            return false;
        }
        recording = true;

        captureThread = new Thread(new CaptureLoop());
        captureThread.start();

        return true;
    }

    public synchronized boolean stopCapture() {
        LogHelper.logDebug("stopCapture");
        // Any remaining listener keeps capture running; callers must remove their own listener
        // first or this returns false and nothing stops.
        if (listeners.size() > 0) {
            LogHelper.logError("wait  for next");
            return false;
        }
        // Clearing the flag ends the loop after its current read; the join below waits for that
        // before the recorder is released, so read is never called on a released object.
        recording = false;
        if (captureThread != null) {
            try {
                captureThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            captureThread = null;
        }

        if (audioRecord != null) {
            LogHelper.logError("stopRecord");
            try {
                audioRecord.stop();
                audioRecord.release();
            } catch (IllegalStateException e) {
                LogHelper.logInfo("stop throw IllegalStateException");
                e.printStackTrace();
            }

            audioRecord = null;
        }
        if (echoCanceler != null) {
            echoCanceler.release();
            echoCanceler = null;
        }
        // Dropping the singleton means the next getInstance returns a new, closed instance.
        instance = null;
        return true;
    }

    /**
     * Enables the platform echo canceler on the recorder's session; any failure only logs, and
     * capture still proceeds without it.
     */
    private void setupEchoCanceler(AudioRecord audioRecord) {
        try {
            if (AcousticEchoCanceler.isAvailable()) {
                audioSessionId = audioRecord.getAudioSessionId();
                AcousticEchoCanceler acousticEchoCanceler = AcousticEchoCanceler.create(audioSessionId);
                echoCanceler = acousticEchoCanceler;
                LogHelper.logError("aec:" + acousticEchoCanceler);
                if (acousticEchoCanceler != null) {
                    LogHelper.logError("aec:" + acousticEchoCanceler.setEnabled(true));

                    acousticEchoCanceler.setControlStatusListener(new AudioEffect.OnControlStatusChangeListener() {
                        @Override
                        public void onControlStatusChange(AudioEffect effect, boolean controlGranted) {
                            LogHelper.logError("aec controlGranted:" + controlGranted);
                        }
                    });
                    acousticEchoCanceler.setEnableStatusListener(new AudioEffect.OnEnableStatusChangeListener() {
                        @Override
                        public void onEnableStatusChange(AudioEffect effect, boolean enabled) {
                            LogHelper.logError("aec enabled:" + enabled);
                        }
                    });
                }else {
                    // create returned null, so no canceler is bound to this session.
                    audioSessionId=-1;
                }

            } else {
                LogHelper.logError("aec is not Available");
            }
        } catch (Exception e) {
            audioSessionId = -1;
            LogHelper.logError("aec:" + e.toString());
        }

    }

    public int getAudioSessionId() {
        LogHelper.logError("id:" + audioSessionId);
        return audioSessionId;
    }

    class CaptureLoop implements Runnable {

        @Override
        public void run() {
            byte[] buffer = new byte[4096];
            int readsize = 0;
            LogHelper.logInfo("AudioRecord   start");
            // Buffer size 4096 at 32000 Hz stereo 16-bit is 4096 / 4 = 1024 frames, about 32 ms of
            // audio per read.
            while (recording && AudioCapture.audioRecord != null) {
                try {
                    readsize = AudioCapture.audioRecord.read(buffer, 0, buffer.length);

                    // Short reads and negative error codes are skipped, so listeners only ever
                    // receive full 4096-byte buffers.
                    if (readsize != buffer.length) {
                        LogHelper.logInfo("AudioRecord  ***  readsize " + readsize);
                        continue;
                    }
                } catch (Exception e) {
                    LogHelper.logInfo("AudioRecord  end");
                    continue;
                }

                // The same array is reused for the next read, so listeners must copy the data
                // before returning.
                synchronized (listenerLock) {
                    for (CaptureListener out : listeners) {
                        out.onAudioCapture(buffer, readsize);
                    }
                }
            }
            LogHelper.logInfo("AudioRecordThread   end");
        }
    }

}
