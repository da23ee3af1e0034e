package net.ixvemex.rtmp_client;

import android.util.Log;

import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 发送线程
 */
public class RtmpSender {

    static private RtmpSender instance;
    private RTMPMuxer muxer;
    private Thread sendThread;
    /**
     * Zero until the first key frame of a session is accepted; audio is refused while it is zero,
     * and close() resets it.
     */
    private long startTimeMs = 0;
    /**
     * True at start and after close(); the first key frame clears it, and overflow trimming sets
     * it again when it empties the queue.
     */
    private boolean waitingForKeyFrame = true;
    /**
     * True only while open() is inside the muxer connect; the send methods, close() and
     * isConnected() read it without the lock.
     */
    private boolean opening = false;
    private byte[] lock = new byte[0];
    private boolean running = false;
    private boolean writeOk = false;
    private int lastWriteResult = 0;
    private boolean audioConfigSent = false;

    private byte[] aacAudioConfig = new byte[]{0x12, (byte) 0x90};
    
    private long l = 0;
    private long m = 0;

    /**
     * Keeps the caller's array without copying, so its bytes must stay unchanged until the sender
     * loop writes them; timestamp is relative to startTimeMs.
     */
    class Frame {
        private byte[] data;
        private int length;
        private boolean isVideo;
        private boolean isKeyFrame;
        private long timestamp;

        public Frame(byte[] data, int length, boolean isVideo, boolean isKeyFrame, long timestamp) {
            this.data = data;
            this.isVideo = isVideo;
            this.length = length;
            this.timestamp = timestamp;
            this.isKeyFrame = isKeyFrame;
        }

    }

    /**
     * offer() returns false once 180 frames are waiting; sendVideo then evicts older frames, while
     * sendAudio drops the new one.
     */
    private LinkedBlockingQueue<Frame> frameQueue = new LinkedBlockingQueue<>(180);

    private RtmpSender() {
    }

    public synchronized static RtmpSender getInstance() {
        if (instance == null) {
            instance = new RtmpSender();
        }
        return instance;
    }

    private Runnable sendLoop = new Runnable() {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
            // Runs until close() clears running or a write returns 0 or less. That failure clears
            // writeOk, which also makes the enqueue methods return 0.
            while (running) {
                Frame frame = frameQueue.poll();
                if (frame == null) {
                    try {
                        // Polling lets a cleared running end the loop within about 30 ms.
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (muxer != null && running) {
                        long ts = System.currentTimeMillis();
                        // A mismatch is only logged; the write uses frame.length bytes from index
                        // 0 either way.
                        if (frame.data.length != frame.length) {
                            LogHelper.logError("----------------------err----------------------------");
                        }
                        if (frame.isVideo) {
                            if (frame.isKeyFrame) {
                            	lastWriteResult = muxer.writeVideo(frame.data, 0, frame.length, frame.timestamp);
                            } else {
                            	lastWriteResult = muxer.writeVideo(frame.data, 0, frame.length, frame.timestamp);
                            }
                            if (lastWriteResult > 20 * 1000) {
                                LogHelper.logDebug("send:" + lastWriteResult + "---->" + frameQueue.size());
                            }
                        } else {
                            lastWriteResult = muxer.writeAudio(frame.data, 0, frame.length, frame.timestamp);
                        }
                        writeOk = lastWriteResult > 0;
                        long use = System.currentTimeMillis() - ts;
                        // A successful write under 50 ms logs nothing; a success taking 60 ms, or
                        // any failure, is logged.
                        if (writeOk && use < 50L) {

                        } else {
                            LogHelper.logInfo("send:" + lastWriteResult + " use:" + use);
                        }
                        // After this break running stays true, so isConnected() keeps reporting
                        // true until close() is called.
                        if (!writeOk) {
                            break;
                        }
                    }
                }
            }
            LogHelper.logError("t exit");
        }
    };
    
    public boolean open(String host, int port, String app, int width, int height) {
        synchronized (lock) {
            // Tear down any previous session before opening is set, because close() returns early
            // while opening is true.
            close();
            frameQueue.clear();
            // While open() runs with lock held, the enqueue methods see opening and return 0
            // instead of waiting for the lock.
            opening = true;
            String url = "rtmp://" + host + ":" + port + "/live/" + app;

            LogHelper.logError("connect: " + width + "x" + height + " " + url);

            muxer = new RTMPMuxer();

            int ret = muxer.open(url, width, height);
            opening = false;
            LogHelper.logError("connect end:" + ret);

            // muxer is nulled first, so the nested close() resets the flags and the queue without
            // calling muxer.close().
            if (ret < 0) {
                muxer = null;
                close();
                return false;
            }

            // If the muxer is not connected, no thread starts and false is returned; the muxer is
            // kept until the next close() or open().
            running = muxer.isConnected();
            writeOk = running;
            LogHelper.logInfo("rtmp connect result:" + running);

            if (running) {
                sendThread = new Thread(sendLoop);
                sendThread.start();
            }


            return running;
        }
    }


    /**
     * Returns 0 when the frame is refused and length otherwise, including when the config write
     * failed or the full queue dropped the frame.
     */
    public int sendAudio(byte[] data, int offset, int length) {
        if (opening) {
            return 0;
        }
        synchronized (lock) {
            // Audio waits for the first video frame to set startTimeMs; timestamps are relative to
            // it, e.g. startTimeMs = 1000 and now = 1040 gives 40.
            if (!running || startTimeMs == 0 || !writeOk) {
                return 0;
            }
            // aacAudioConfig is written straight to the muxer once per session, before any queued
            // audio; close() resets audioConfigSent.
            if (!audioConfigSent) {
                audioConfigSent = muxer.writeAudio(aacAudioConfig, 0, aacAudioConfig.length, System.currentTimeMillis() - startTimeMs) > 0;
            }
            if (!audioConfigSent) {
                LogHelper.logError("wait for audio. ");
                // The caller sees success even though no data was queued; the config write is
                // retried on the next call.
                return length;
            }
            Frame frame = new Frame(data, length, false, false,
                                System.currentTimeMillis() - startTimeMs);
            // Audio never evicts anything; a full queue just drops this frame.
            if (!frameQueue.offer(frame)) {
                LogHelper.logError("full..");
            }
            return length;
        }
    }
    
    public boolean isWaitingForKeyFrame() {
        return waitingForKeyFrame;
    }

    // is key frame 
    public int sendVideo(boolean keyFrame, byte[] data, int offset, int length) {
        if (opening) {
            return 0;
        }
        synchronized (lock) {
            if (!running || !writeOk) {
                LogHelper.logInfo(" -1 ");
                return 0;
            }

            if (waitingForKeyFrame && !keyFrame) {
                LogHelper.logError("wait.");
                return 0;
            }

            waitingForKeyFrame = false;

            if (startTimeMs == 0) {
                startTimeMs = System.currentTimeMillis();

                m = startTimeMs;
            }

            Frame frame = new Frame(data, length, true, keyFrame,
                                System.currentTimeMillis() - startTimeMs);
            // When full, remove the oldest entry. If it was video, also discard following non-key
            // entries until a key frame heads the queue. If the queue empties, waitingForKeyFrame
            // makes later frames wait for a key frame.
            if (!frameQueue.offer(frame)) {
                LogHelper.logError("full.");
                Frame old = frameQueue.poll();
                // For example, with a queue head of V(key), A, V, V(key): V(key) is removed, then
                // A and V are dropped because audio frames are never key frames, and trimming
                // stops at V(key).
                if (old.isVideo) {
                    while (writeOk) {
                        old = frameQueue.peek();
                        if (old != null && !old.isKeyFrame) {
                            Log.d("yl-rtmp", "drop one.");
                            frameQueue.poll();
                        } else {
                            if (old == null) {
                                waitingForKeyFrame = true;
                            } else {
                                LogHelper.logError("get it.");
                            }
                            break;
                        }
                    }
                }
                LogHelper.logError("add v:" + length);
                // There is room here because an entry was removed above and the sender loop only
                // removes entries.
                frameQueue.offer(frame);
            }
        }
        return length;
    }


    /**
     * Does nothing while open() is connecting; otherwise it stops the sender thread, closes the
     * muxer and resets the session so the next stream starts at a key frame.
     */
    public void close() {
        if (opening) {
            LogHelper.logError("procing");
            return;
        }
        LogHelper.logError("close...");
        synchronized (lock) {
            // running is cleared before join() so the sender loop exits. That loop never takes
            // lock, so join() while holding lock does not wait on the lock.
            running = false;
            writeOk = running;
            if (sendThread != null) {
                try {
                    LogHelper.logInfo("join ...");
                    // Waits for the loop's current sleep or its in-progress muxer write to finish.
                    sendThread.join();
                    LogHelper.logInfo("join end...");
                } catch (Exception e) {
                    LogHelper.logError("join err." + e.toString());
                }
                sendThread = null;
            }
            if (muxer != null) {
                LogHelper.logError("close...3");
                muxer.close();
                muxer = null;
            }
            LogHelper.logError("close...4");
            startTimeMs = 0;
            waitingForKeyFrame = true;
            running = false;
            writeOk = running;
        }

        LogHelper.logError("close end :" + frameQueue.size());
        // Runs after the lock is released; the config is sent again on the first audio call of the
        // next session.
        audioConfigSent = false;
        frameQueue.clear();
        l = 0;
    }

    /**
     * False during a connect; stays true after a write failure until close().
     */
    public boolean isConnected() {
        return !opening && running;
    }
}
