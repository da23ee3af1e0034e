/*
 * Plays PCM buffers through an Android AudioTrack fed by a background writer thread. enqueue puts
 * buffers on a bounded queue, open creates the track and starts the writer, and the writer paces
 * its writes by frame length. stop and switchBluetooth end the writer by clearing the playing flag
 * and joining it before releasing the track, and switchBluetooth then reopens with the new stream
 * type.
 */
package com.zenlalio.mrec.ysip.sip.codecs;

import android.media.AudioTrack;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

public class AudioPlayer {

    private final String tag;
    private int minBufferSize;
    /**
     * Holds at most 100 buffers; enqueue drops the oldest when full.
     */
    private LinkedBlockingQueue<byte[]> queue;
    private boolean playing;
    private AudioTrack track;
    private int audioFormat;
    private int channelConfig;
    private int streamType;
    private int sampleRate;
    private Thread writer;
    private boolean shielded;
    /**
     * Frame length in milliseconds, 20 or 40, set by the writer from each buffer's size.
     */
    private int frameMs;

    public AudioPlayer(int streamType, int sampleRate, int channelConfig, int audioFormat) {
        this.frameMs = 0x14;
        this.tag = "YL-APlay";
        this.minBufferSize = 0;
        this.shielded = false;
        this.queue = new LinkedBlockingQueue<>(100);
        this.track = null;
        this.streamType = streamType;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
        this.shielded = false;
        this.writer = null;
        this.minBufferSize = 0;
        this.playing = false;
    }

    public void setShield(boolean shielded) {
        this.shielded = shielded;
        Log.e("YL-APlay", "setShield  mShield " + shielded);
    }

    /**
     * Does nothing before open creates a track. While shielded or not playing it empties the queue
     * instead of adding, so stale audio is not played later. When full, the head is dropped and
     * the new buffer added, keeping the latest 100.
     */
    public void enqueue(byte[] data) {
        if (this.track != null) {
            if (this.shielded || !this.playing) {
                this.queue.clear();
            } else if (!this.queue.offer(data)) {
                Log.e("YL-APlay", "list is full!");
                this.queue.poll();
                this.queue.offer(data);
            }
        }
    }

    public synchronized int open() {
        // The minimum size is computed once and reused by later opens, such as the one in
        // switchBluetooth.
        if (this.minBufferSize <= 0) {
            this.minBufferSize = AudioTrack.getMinBufferSize(this.sampleRate, this.channelConfig, this.audioFormat);
            Log.e("YL-APlay", new StringBuilder().append("create audioTrack :").append(this.streamType).append("msr:").append(this.sampleRate).append("mchan:").append(this.channelConfig).append("maf:").append(this.audioFormat).append("buff:").append(this.minBufferSize).toString());
        }
        if (this.track == null) {
            // Takes the capture's audio session id so playback joins that session; -1 means no
            // recorder is running, and the track is built without a session.
            int state = G711Capture.getInstance().getState();
            if (state != -1) {
                // The buffer is five times the minimum; mode 1 is the streaming mode that accepts
                // repeated writes.
                this.track = new AudioTrack(this.streamType, this.sampleRate, this.channelConfig, this.audioFormat, this.minBufferSize * 5, 1, state);
            } else {
                this.track = new AudioTrack(this.streamType, this.sampleRate, this.channelConfig, this.audioFormat, this.minBufferSize * 5, 1);
            }
            this.track.play();
        }
        this.playing = true;
        this.writer = new Thread(new PlayerLoop());
        this.writer.start();
        Log.d("YL-APlay", "OpenPlay(): success!");
        return 0;
    }

    public synchronized int switchBluetooth(boolean bt) {
        int expected = 6;
        Log.e("YL-APlay", new StringBuilder().append("switch2BlueTooth   ").append(bt).append("----type:").append(this.streamType).toString());
        if (!bt) {
            expected = 0;
        }
        // Already on the wanted stream type, so nothing is torn down.
        if (this.streamType == expected) {
            return 0;
        }
        // Clearing playing first lets the writer's loop end so join returns; only then is the
        // track released, so the writer never writes to a released track.
        this.playing = false;
        this.queue.clear();
        if (this.writer != null) {
            try {
                this.writer.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.writer = null;
        }
        if (this.track != null) {
            try {
                this.track.stop();
                this.track.release();
            } catch (IllegalStateException e2) {
                Log.e("YL-APlay", "stop throw IllegalStateException");
                e2.printStackTrace();
            }
            this.track = null;
        }
        this.streamType = expected;
        // open uses the monitor this thread already holds and builds a new track with the stored
        // minimum buffer size.
        open();
        Log.e("YL-APlay", "SwitchBlueTooth() success");
        return 0;
    }

    public synchronized boolean stop() {
        Log.e("YL-APlay", "stopPlay");
        this.playing = false;
        this.queue.clear();
        if (this.writer != null) {
            try {
                this.writer.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.writer = null;
        }
        if (this.track != null) {
            Log.d("YL-APlay", "stopTrack");
            try {
                this.track.stop();
                this.track.release();
            } catch (Exception e2) {
                Log.e("YL-APlay", new StringBuilder().append("stop throw Exception：").append(e2.toString()).toString());
                e2.printStackTrace();
            }
            this.track = null;
        } else {
            Log.d("YL-APlay", "track == null1");
        }
        // The next playback starts unshielded.
        this.shielded = false;
        return true;
    }

    class PlayerLoop implements Runnable {
        @Override
        public void run() {
            while (AudioPlayer.this.playing) {
                byte[] samples = AudioPlayer.this.queue.poll();
                // On an empty queue it waits 50 ms instead of blocking, so the playing flag is
                // checked again and stop can join promptly.
                if (samples == null) {
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    long start = System.currentTimeMillis();
                    // Buffers of 1280 bytes or more are treated as 40 ms frames, smaller ones as
                    // 20 ms.
                    if (samples.length >= 1280) {
                        AudioPlayer.this.frameMs = 0x28;
                    } else {
                        AudioPlayer.this.frameMs = 0x14;
                    }
                    // While shielded the write is skipped, but the pacing below still applies.
                    if (AudioPlayer.this.track != null && !AudioPlayer.this.shielded) {
                        try {
                            AudioPlayer.this.track.write(samples, 0, samples.length);
                        } catch (Exception e2) {
                            Log.e("YL-APlay", new StringBuilder().append("write err:").append(e2.toString()).toString());
                            // A failed write skips the pacing sleep.
                            continue;
                        }
                    }
                    long diff = System.currentTimeMillis() - start;
                    // For 20 ms frames the loop sleeps 30 ms only when fewer than 5 buffers wait,
                    // so a backlog drains without pauses. For 40 ms frames it sleeps out the rest
                    // of the frame: a write taking 15 ms leads to a 25 ms sleep.
                    if (AudioPlayer.this.frameMs == 0x14) {
                        if (AudioPlayer.this.queue.size() < 5) {
                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e5) {
                                e5.printStackTrace();
                            }
                        }
                    } else if (diff < ((long) AudioPlayer.this.frameMs)) {
                        try {
                            Thread.sleep(((long) AudioPlayer.this.frameMs) - diff);
                        } catch (InterruptedException e6) {
                            e6.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
