/*
 * Hardware H.264 decoder that renders frames straight onto a given Surface. pushFrame drops frames
 * until the first key frame and queues the rest in a bounded queue; open starts a DecodeThread
 * that polls the queue, feeds each frame to MediaCodec and paces playback. close stops the thread,
 * then flushes, stops, resets and releases the codec on a separate thread before calling
 * DecoderCallback. Output format changes record width and height, which getAspectRatio turns into
 * a ratio of 1 or more.
 */
package com.zenlalio.mrec.comm.service.cluster;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoDecoder {

    /**
     * Holds the caller's array reference; pushFrame makes no copy.
     */
    class FrameData {
        public byte[] data;
        public boolean keyFrame;

        public FrameData(byte[] frame, boolean key) {
            data = frame;
            keyFrame = key;
        }
    }

    private String               tag              = "CVD";
    private MediaCodec           codec            = null;
    private boolean              firstFrameShown  = false;
    private MediaFormat          format           = null;
    private boolean              inputDone        = false;
    private int                  rotation         = 0;
    /**
     * True at start and again after an overflow empties the queue without a key frame: non-key
     * frames are dropped until a key frame arrives, since H.264 decoding starts from one.
     */
    private boolean              skipping         = true;

    private Lock                  lock = new ReentrantLock();
    private boolean               running = false;
    /**
     * Capacity 50; a failed offer triggers the drop logic in pushFrame.
     */
    private LinkedBlockingQueue<FrameData> frameQueue = new LinkedBlockingQueue<FrameData>(50);
    /**
     * callback hears about codec release; viewCallback gets onRefresh on the first rendered frame.
     */
    private DecoderCallback      callback = null;
    private ClusterListener viewCallback;

    private int                  width, height, bitrate;
    private Surface surface;
    private boolean started;
    private DecodeThread decodeThread;

    /**
     * Only the id (in the tag), bitrate, surface and rotation are kept; width and height start at
     * 0, so getAspectRatio returns 0 until the output format is known. Only rotation 5 maps to 270
     * degrees; any other value leaves 0.
     */
    public VideoDecoder(ClusterListener callback, int id, int w, int h, int bitrate, int framerate, Surface surface, int rotation) {
        tag += ("-"+id);
        width = 0;
        height = 0;
        firstFrameShown = false;
        this.bitrate = bitrate;
        Log.d(tag, " width : " + width + " height : " + height + " bitrate : " + bitrate+"    :"+rotation);
        this.surface = surface;
        started = true;
        this.viewCallback = callback;
        if(rotation == 5){
            this.rotation = 270;
        }
    }

    /**
     * Returns 0 without reconfiguring if already open. The format is fixed at 1280x720 and frame
     * rate 20; on failure a partly created codec is released, -1 is returned and no thread starts.
     */
    public int open() {
        Log.e(tag, "-------- open-------");
        try {
            if(codec != null){
                Log.e(tag, "-------- has been opened!-------");
                return 0;
            }
            format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 20);
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            // "rotation-degrees" is MediaFormat's rotation key, applied when output is rendered to
            // the surface.
            format.setInteger("rotation-degrees", rotation);
            codec.configure(format, surface, null, 0);
            Log.e(tag, "-------- name-------" + codec.getName());
            codec.start();
        } catch (Exception e) {
            Log.e(tag, "-------- open failed!-------"+e.toString());
            if(codec != null) {
                codec.release();
            }
            codec = null;
            return -1;
        }
        firstFrameShown = false;
        running = true;
        frameQueue.clear();
        decodeThread = new DecodeThread();
        decodeThread.setName("VDecTh");
        decodeThread.start();

        Log.e(tag, "-----------open-suc---------");
        return 0;
    }

    /**
     * running is cleared and the thread joined first, so no decode step touches the codec once it
     * is handed off. codec is nulled before release so pushFrame rejects later frames, and the
     * callback fires even if release throws.
     */
    public void close() {
        Log.e(tag, "close");
        running = false;
        if(decodeThread != null && decodeThread.isAlive()) {
            try {
                decodeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        decodeThread = null;

        Log.e(tag, "close dec--"+frameQueue.size());
        frameQueue.clear();

        final MediaCodec oldCodec = codec;
        codec = null;
        // Teardown runs on its own thread so the caller, which may hold ClusterVideoView's lock,
        // does not wait on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(oldCodec != null) {
                        Log.e(tag, "close flush--");
                        oldCodec.flush();
                        Log.e(tag, "close stop--");
                        oldCodec.stop();
                        Log.e(tag, "close reset--");
                        oldCodec.reset();
                        Log.e(tag, "close release--");
                        oldCodec.release();
                    }
                } catch (Exception e) {
                    Log.e(tag, "close dec err:" + e.toString());
                }

                if(callback != null) {
                    callback.onDecoderReleased();
                }
            }
        }).start();
        Log.e(tag, "close end");
    }


    /**
     * DecodeThread passes pts 0, so every frame is queued with timestamp 0; pts is scaled by 1000
     * to microseconds.
     */
    private int feedInput(byte[] buf, int amount, long pts, byte[] sps) {
        return drainOutput(buf, amount, pts, sps);
    }

    /**
     * One pass per frame: wait up to 10 ms (10000 us) for an input buffer, then up to 1 ms for
     * output. With no input buffer the frame is dropped. Returns 1 only for the first rendered
     * frame, 0 otherwise, and -1 if anything throws.
     */
    private int drainOutput(byte[] buf, int amount, long pts, byte[] sps) {
        int     ret     = 0;
        int     index   = 0;
        ByteBuffer buffer;
        try {
            // a single pass: queue the frame, then poll the output once
            if (running) {
                index = codec.dequeueInputBuffer(10000);
                if (index >= 0) {
                    // Before API 21, input buffers come from the getInputBuffers array and the
                    // frame goes through a temporary copy.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        buffer = codec.getInputBuffers()[index];
                        buffer.clear();
                        byte[] data = new byte[amount];
                        System.arraycopy(buf, 0, data, 0, amount);
                        buffer.put(data);
                        codec.queueInputBuffer(index, 0, amount, pts*1000, 0);
                    } else {
                        buffer = codec.getInputBuffer(index);
                        buffer.clear();
                        buffer.put(buf, 0, amount);
                        codec.queueInputBuffer(index, 0, amount, pts * 1000, 0);
                    }
                } else {
                    Log.e(tag, "input index="+index);
                }
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                index = codec.dequeueOutputBuffer(info, 1000);

                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) { // Format changed
                    MediaFormat newFormat = codec.getOutputFormat();
                    width = newFormat.getInteger(MediaFormat.KEY_WIDTH);
                    height = newFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    Log.e(tag," w : "+width+" h : "+height);
                }
                // Other negative codes, such as try-again, are skipped; a valid buffer is released
                // with render true so it draws to the surface.
                if (index >= 0) {
                    if (!firstFrameShown) {
                        Log.e(tag, "------- first  frame------------");
                        firstFrameShown = true;
                        if (viewCallback != null)
                            viewCallback.onRefresh();
                        ret = 1;
                    }
                    codec.releaseOutputBuffer(index, true);
                }
            }

        } catch (Throwable t) {
            Log.e(tag, "Decode failed! " + t.toString());
            return -1;
        }
        return ret;
    }

    /**
     * Orientation is ignored: 1280x720 gives 1.78, and 720x1280 gives 0.5625, inverted to 1.78.
     */
    public float getAspectRatio(){
        float aspect = 0.0f;
        if(width > 0 && height > 0) {
            aspect = (float)width / height;
            if(aspect < 1.0f)
                aspect = 1.0f / aspect;
        }
        return aspect;
    }

    /**
     * Returns false only when closed, not open or data is null; dropped frames still return true.
     * The decode thread feeds the whole array, so len has no effect on what is decoded.
     */
    public boolean pushFrame(byte[] data, int len, boolean key) {
        if(codec == null || data == null || !running)
            return false;
        if (skipping) {
            if (!key)
                return true;
            else
                skipping = false;
        }

        FrameData frameData = new FrameData(data, key);

        // On overflow the oldest frame is removed, then more until a key frame heads the queue or
        // it is empty. If it empties and the new frame is not a key frame, skipping resumes and
        // the frame is dropped; otherwise it is appended.
        if (!frameQueue.offer(frameData)) {
            // queue full: drop frames up to the next key frame
            Log.e(tag, "full.");
            do {
                frameQueue.poll();
            } while(!frameQueue.isEmpty() && frameQueue.peek().keyFrame == false);
            if(frameQueue.isEmpty()) {
                if(key == false)
                    skipping = true;
                Log.e(tag, "empty warning. "+skipping);
            }
            if(!skipping)
                frameQueue.offer(frameData);
            return true;
        }
        return true;
    }

    public void setCallback(DecoderCallback callback) {
        this.callback = callback;
    }

    /**
     * Sleeps 20 ms when the queue is empty. After a frame it waits 80 ms with fewer than 6 queued
     * and 40 ms otherwise, about 12.5 or 25 frames a second, minus decodeFrame's reported time.
     */
    private class DecodeThread extends Thread {
        @Override
        public void run() {
            super.run();
            while(running) {
                FrameData frame = frameQueue.poll();
                if(frame == null) {
                    try {
                        sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                int costTime = decodeFrame(frame.data);
                int delay;
                if(frameQueue.size() < 6)
                    delay = 80 - costTime;
                else
                    delay = 40 - costTime;
                if(delay > 0) {
                    try {
                        sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Elapsed time is reported only when feedInput returns nonzero, that is the first rendered
         * frame or a failure; otherwise 0 and the full delay applies.
         */
        private int decodeFrame(byte[] frame){
            long startMs = System.currentTimeMillis();
            int ret = feedInput(frame, frame.length, 0, null);
            if (ret != 0) {
                Log.e(tag, "ret=" + ret+"dat:"+frame.length);
                return (int)(System.currentTimeMillis() - startMs);
            }
            return 0;
        }
    }


    /**
     * Called from close's release thread after the codec is torn down.
     */
    public interface DecoderCallback {
        void onDecoderReleased();
    }
}
