/*
 * Records mono 16-bit PCM at 8000 Hz from the voice-communication source and hands fixed 320-byte
 * chunks to registered listeners. startCapture opens an AudioRecord, tries to attach an acoustic
 * echo canceler to its session, starts recording and launches a CaptureLoop thread that reads and
 * fans out data while capturing is true. Listeners are added and removed under listenerLock, and
 * stopCapture refuses to tear down while any remain, so callers must remove themselves first. The
 * echo canceler's session id is exposed so a playback track can share it.
 */
package com.zenlalio.mrec.comm.service.cluster;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;

import com.zenlalio.mrec.comm.ylmp4.CaptureListener;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

/*录音控制类*/
public class AudioCapture
{
    /**
     * Static and public, so CaptureLoop reads it through the class; it stays null until openRecord
     * succeeds and is set back to null on a failed start or on stop.
     */
    public static AudioRecord audioRecord;
    private static AudioCapture instance;
    private int sampleRate;
    private int channelConfig;
    private int audioFormat;
    /**
     * Volatile because the capture thread polls it while startCapture and stopCapture change it
     * from other threads.
     */
    private volatile boolean capturing = false;
    private AcousticEchoCanceler echoCanceler;
    private List<CaptureListener> listeners = new ArrayList<CaptureListener>();
    /**
     * Zero-length array used only as a monitor guarding listeners, shared by add, remove and the
     * capture loop's delivery.
     */
    private byte[] listenerLock = new byte[0];
    private Thread captureThread;
    private int minBufferSize;
    private int audioSource;
    /**
     * -1 means no echo canceler is attached; AudioPlayer checks for this value before sharing the
     * session.
     */
    private int audioSessionId = -1;

    private AudioCapture(int audioSource, int sampleRate, int channelConfig, int audioFormat) {
        audioRecord = null;
        this.audioSource = audioSource;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
        this.sampleRate = sampleRate;
        captureThread = null;
        minBufferSize = 0;
    }

    public static AudioCapture getInstance() {
        // Double-checked creation under the class lock; because stopCapture sets instance to null,
        // the next call after a stop builds a new object with the same fixed settings.
        if (instance == null) {
            synchronized (AudioCapture.class) {
                if (instance == null) {
                    instance = new AudioCapture(MediaRecorder.AudioSource.VOICE_COMMUNICATION,8000,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
                }
            }
        }
        return instance;
    }

    private int openRecord() {
        // Reopening while a recorder exists does nothing and reports success.
        if (audioRecord != null) {
            LogHelper.logInfo("audio capture has been opened");
            return 0;
        }
        minBufferSize = android.media.AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        try {
            // The buffer is ten times the platform minimum; a constructor failure returns -1 and
            // leaves audioRecord null.
            audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, minBufferSize * 10);
            configureEchoCanceler(audioRecord);
        }
        catch (Exception localException) {
            LogHelper.logError(localException.toString());
            return -1;
        }
        LogHelper.logInfo("msource: " + audioSource + "mSampleRate:" + sampleRate + "mChannelConfig:" + channelConfig + "mAudioFormat" + audioFormat);

        return 0;
    }

    public boolean addListener(CaptureListener listener) {
        synchronized (listenerLock) {
            // Duplicates are ignored, so a listener receives each chunk once; the result is always
            // true.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            return true;
        }
    }

    public boolean removeListener(CaptureListener listener) {
        synchronized (listenerLock) {
            listeners.remove(listener);
            return true;
        }
    }

    public synchronized boolean startCapture() {
        LogHelper.logInfo("startCapture");
        // Already capturing returns true without reopening or starting a second thread.
        if (capturing) {
            return true;
        }
        if (openRecord() != 0) {
            return false;
        }
        try {
            audioRecord.startRecording();
        }
        catch (IllegalStateException localIllegalStateException) {
            LogHelper.logInfo("audio startRecording err:" + localIllegalStateException.toString());
            // On a failed start the recorder and any echo canceler are released so the next
            // startCapture opens from scratch.
            audioRecord.release();
            audioRecord = null;
            if (echoCanceler != null) {
                echoCanceler.release();
                echoCanceler = null;
            }
            return false;
        }

        // capturing must be true before the thread starts, otherwise the loop condition fails at
        // once and the thread exits.
        capturing = true;
        captureThread = new Thread(new CaptureLoop());
        captureThread.start();
        return true;
    }

    public synchronized boolean stopCapture() {
        LogHelper.logDebug("stopCapture");
        // Acts as a reference count: while any listener is registered nothing is stopped and false
        // is returned, so YAVClient removes itself before calling this.
        if(listeners.size() > 0){
            LogHelper.logDebug("wait  for next");
            return false;
        }
        // Clearing the flag first lets the loop exit after its current read; joining before
        // release keeps the thread from reading a released recorder.
        capturing = false;
        if (captureThread != null) {
            try {
                captureThread.join();
            }
            catch (InterruptedException localInterruptedException) {
            }
            captureThread = null;
        }
        if (audioRecord != null) {
            LogHelper.logInfo("stopRecord");
            try {
                audioRecord.stop();
                audioRecord.release();
            } catch (IllegalStateException localIllegalStateException) {
                LogHelper.logInfo("stop throw IllegalStateException");
                localIllegalStateException.printStackTrace();
            }
            audioRecord = null;
        }
        if (echoCanceler != null) {
            echoCanceler.release();
            echoCanceler = null;
        }

        instance = null;
        return true;
    }

    class CaptureLoop
            implements Runnable {
        CaptureLoop() {
        }

        public void run() {
            // One buffer is reused for every read: at 8000 samples per second, 2 bytes per sample
            // and one channel, 320 bytes hold 160 samples, which is 20 ms. Listeners get this same
            // array and must copy it before the next read overwrites it.
            byte[] arrayOfByte = new byte[320];
            int readSize = 0;
            LogHelper.logInfo("AudioRecord   start");
            while ((AudioCapture.audioRecord != null)&&(AudioCapture.this.capturing)){
                try {
                    readSize = AudioCapture.audioRecord.read(arrayOfByte, 0, arrayOfByte.length);
                    // Short reads, including negative error codes, are logged and dropped so
                    // listeners only ever see full 320-byte chunks.
                    if (readSize != arrayOfByte.length) {
                        LogHelper.logInfo("AudioRecord  ***  readsize " + readSize);
                        continue;
                    }
                }
                catch (Exception ex) {
                    // Exceptions from read are logged and the loop tries again while capturing
                    // stays true.
                    LogHelper.logInfo("AudioRecord  end");
                    continue;
                }
                // Delivery runs under listenerLock, so add and remove block until the current
                // chunk has reached every listener.
                synchronized (AudioCapture.this.listenerLock) {
                    for (CaptureListener aList : AudioCapture.this.listeners){
                        aList.onAudioCapture(arrayOfByte, readSize);
                    }
                }
            }
            LogHelper.logInfo("AudioRecordThread   end");
        }
    }

    private void configureEchoCanceler(AudioRecord audioRecord) {
        try {
            // When the device has no echo canceler, audioSessionId is left unchanged.
            if (AcousticEchoCanceler.isAvailable()) {
                // The session id is stored before create, so if create throws the catch below
                // resets it to -1.
                audioSessionId = audioRecord.getAudioSessionId();
                AcousticEchoCanceler aec = AcousticEchoCanceler.create(audioSessionId);
                LogHelper.logError("aec:" + aec);
                if (aec != null) {
                    echoCanceler = aec;
                    LogHelper.logError("aec:" + aec.setEnabled(true));
                    aec.setControlStatusListener(new AudioEffect.OnControlStatusChangeListener() {
                        @Override
                        public void onControlStatusChange(AudioEffect effect, boolean controlGranted) {
                            LogHelper.logError("aec controlGranted:" + controlGranted);
                        }
                    });
                    aec.setEnableStatusListener(new AudioEffect.OnEnableStatusChangeListener() {
                        @Override
                        public void onEnableStatusChange(AudioEffect effect, boolean enabled) {
                            LogHelper.logError("aec enabled:" + enabled);
                        }
                    });
                } else {
                    // create returned null, so no effect is attached and the id is withdrawn.
                    audioSessionId = -1;
                }
            } else {
                LogHelper.logError("aec is not Available");
            }
        }
        catch (Exception e) {
            audioSessionId = -1;
            LogHelper.logError("aec:" + e.toString());
        }
    }

    /**
     * Called by AudioPlayer.startPlay; -1 tells it to create a track without a shared session.
     */
    public int getAudioSessionId(){
        LogHelper.logError("id:" + audioSessionId);
        return audioSessionId;

    }
}
