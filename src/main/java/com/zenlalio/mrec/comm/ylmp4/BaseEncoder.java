/*
 * Shared encoding pipeline for audio (type 0) and video (type 1) MediaCodec encoders.
 * CaptureListener callbacks copy each captured buffer into a bounded frameQueue. A worker running
 * workerTask polls that queue, sends video through native processing in Ylrecord, and passes each
 * buffer to processFrame. processFrame queues one input and pulls at most one output. It reports
 * codec config bytes once through onAVFormat and each encoded packet through onAVEncData to the
 * listener set by setListener. Subclasses open the codec, set running and start the thread.
 */
package com.zenlalio.mrec.comm.ylmp4;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.zenlalio.mrec.comm.ylcamera.CameraController;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class BaseEncoder implements CaptureListener {
    private int encoderType;
    private RecordConfig videoConfig;
    public MediaCodec codec = null;
    public MediaFormat outputFormat;
    public String mimeType;
    private EncodedDataListener listener;
    private byte[] lock = new byte[0];
    public boolean running;
    public Thread thread;
    /**
     * Holds at most 10 buffers; producers evict the oldest when it is full, so the encoder lags by
     * no more than ten frames.
     */
    public LinkedBlockingQueue<byte[]> frameQueue = new LinkedBlockingQueue<>(10);
    /**
     * First non-empty codec config output; once set, later config buffers are not reported again.
     */
    private byte[] configBytes;
    private boolean blacklisted = false;
    /**
     * Reused for every encoded packet and passed with a length, so listeners must consume it
     * before the next packet; packets larger than it are not forwarded.
     */
    private byte[] encodeBuffer;
    private byte[] frameBuffer;
    public Ylrecord recorder;
    private byte[] watermarkBuffer;
    public MediaCodec.BufferInfo bufferInfo;

    public BaseEncoder(int type, RecordConfig videoConfig) {
        this.encoderType = type;
        this.videoConfig = videoConfig;
        // Audio needs only a small packet buffer; video also loads the blacklist flag and the
        // native recorder.
        if (this.encoderType == 0)
            encodeBuffer = new byte[1536];
        else {
            blacklisted = DeviceBlacklist.isBlacklisted();
            recorder = Ylrecord.getInstance();
            encodeBuffer = new byte[1024 * 100 * 8];
            frameBuffer = new byte[videoConfig.width * videoConfig.height * 3 / 2];

            // 307200 equals 640*480: the codec frame is then sized for 1280x720 and a separate
            // watermarkBuffer for the capture size, matching the 1280,720 and 640,480 arguments
            // used by the worker.
            if (videoConfig.width * videoConfig.height == 307200) {
                frameBuffer = new byte[1280 * 720 * 3 / 2];
                watermarkBuffer = new byte[videoConfig.width * videoConfig.height * 3 / 2];
            } else
                frameBuffer = new byte[videoConfig.width * videoConfig.height * 3 / 2];
        }
        bufferInfo = new MediaCodec.BufferInfo();
    }

    public abstract boolean init(RecordConfig videoConfig);

    /**
     * On a CodecException from stop the codec is still released; nativeUninit runs only for video,
     * because recorder is set only when type is not 0.
     */
    public void uninit() {
        running = false;
        try {
            if (thread != null) {
                thread.join();
                thread = null;
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            if (codec != null) {
                codec.stop();
                codec.release();
                codec = null;
            }
        } catch (MediaCodec.CodecException e) {
            e.printStackTrace();
            codec.release();
            codec = null;
        }
        if (recorder != null) {
            recorder.nativeUninit();
        }

        LogHelper.logError("uninit " + frameQueue.size());
        frameQueue.clear();
    }

    public void setListener(EncodedDataListener listener) {
        synchronized (lock) {
            this.listener = listener;
        }
    }

    public int start(RecordConfig videoConfig) {
        if (init(videoConfig))
            return 0;
        return -1;
    }

    public void release() {
        uninit();
    }

    public Runnable workerTask = new Runnable() {
        @Override
        public void run() {
            if (encoderType == 1) {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
            }
            while (running) {
                // Non-blocking poll; an empty queue sleeps 20 ms, so a new frame can wait up to
                // about 20 ms.
                byte[] data = frameQueue.poll();
                if (data != null) {
                    if (encoderType == 1) {
                        long e = System.currentTimeMillis();

                        byte[] out = null;
                        if (!blacklisted) {
                            // Non-blacklisted devices get a fresh output array sized like the
                            // watermark buffer when present, otherwise like the input.
                            int size = watermarkBuffer == null ? data.length : watermarkBuffer.length;
                            out = new byte[size];
                        }

                        if (watermarkBuffer == null)
                            recorder.nativeProcVideo(data, data.length, videoConfig.width, videoConfig.height, frameBuffer, null, 0, 0, 1, CameraController.getInstance().getCameraOrientation(), out, 0);
                        else
                            recorder.nativeProcVideo(data, data.length, 1280, 720, frameBuffer, watermarkBuffer, 640, 480, 1, CameraController.getInstance().getCameraOrientation(), out, 0);

                        // The buffer sent to the codec is out when allocated, else watermarkBuffer
                        // if present, else frameBuffer.
                        data = out == null && watermarkBuffer == null ? frameBuffer : (out == null ? watermarkBuffer : out);
                        e = System.currentTimeMillis() - e;
                        // Logs native processing slower than 22 ms and encoding slower than 30 ms.
                        if (e > 22)
                            LogHelper.logError("c use:" + e);
                    }

                    long t = System.currentTimeMillis();
                    processFrame(data);
                    t = System.currentTimeMillis() - t;
                    if (t > 30)
                        LogHelper.logError(encoderType + "   e use:" + t);

                } else {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
            LogHelper.logInfo(encoderType + " thread exit");
        }
    };


    private int processFrame(byte[] frame) {
        ByteBuffer codecOutputBuffer;
        int byteCount = 0;
        try {

            if (frame != null) {
                // Timeouts are 8000 µs; if no input slot frees in 8 ms the frame is dropped with a
                // log line.
                int id = codec.dequeueInputBuffer(8 * 1000);
                if (id >= 0) {
                    ByteBuffer inputBuffers = codec.getInputBuffer(id);
                    inputBuffers.clear();
                    inputBuffers.put(frame);
                    // Timestamp is the queueing time in microseconds, not the capture time.
                    codec.queueInputBuffer(id, 0, frame.length, System.nanoTime() / 1000, 0);
                } else {
                    LogHelper.logError("put err: " + id);
                }
            }

            int index = codec.dequeueOutputBuffer(bufferInfo, 8 * 1000);
            if (MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == index) {
                // Saved so it can be passed to onAVFormat together with the config bytes.
                outputFormat = codec.getOutputFormat();
                LogHelper.logError("***************** " + bufferInfo.size + " mFormat = " + outputFormat);
                return 0;
            }

            // Other negative codes, such as try-again-later, pull no output this round; pending
            // output is drained one buffer per later call.
            if (index < 0) {
                LogHelper.logError("output err:" + index);
                return 0;
            }

            codecOutputBuffer = codec.getOutputBuffer(index);
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                LogHelper.logError("CONFIG");

                if (configBytes == null && bufferInfo.size > 0) {
                    configBytes = new byte[bufferInfo.size];
                    codecOutputBuffer.get(configBytes);
                    LogHelper.logError("ext = " + configBytes.length + "    :" + bytesToHex(configBytes));

                    synchronized (lock) {
                        if (listener != null)
                            listener.onAVFormat(outputFormat, encoderType == 0 ? 1 : 0, configBytes);
                    }
                }
                // Zeroing the size keeps config bytes out of the data path; the check below then
                // only logs a warning with pos 0.
                bufferInfo.size = 0;
            }

            int pos = bufferInfo.size;
            byteCount = pos;
            if (bufferInfo.size > 0 && bufferInfo.size <= encodeBuffer.length) {
                codecOutputBuffer.get(encodeBuffer, 0, pos);
                // Media type 2 is audio; video uses 3 for sync (key) frames and 4 otherwise.
                int videoMediaType = 2;
                if (encoderType != 0) {
                    videoMediaType = ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0) ? 3 : 4;
                }
                synchronized (lock) {
                    if (listener != null)
                        listener.onAVEncData(videoMediaType, encodeBuffer, pos);
                }
            } else {
                LogHelper.logError("warning  data  :" + encoderType + "  pos = " + pos);
            }

            // Released even when the packet was skipped, so the codec does not run out of output
            // buffers.
            codec.releaseOutputBuffer(index, false);

        } catch (Exception e) {
            // Errors are logged with their full cause chain and never rethrown; the worker keeps
            // running.
            StringWriter sw1 = new StringWriter();
            PrintWriter pw1 = new PrintWriter(sw1);
            e.printStackTrace(pw1);

            Throwable e2 = e.getCause();
            while (e2 != null) {
                e2.printStackTrace(pw1);
                e2 = e2.getCause();
            }

            Log.e("yl-mp4", sw1.toString());
            LogHelper.logError(sw1.toString());
        }

        return byteCount;
    }

    /**
     * Each byte becomes a space plus two lowercase hex digits, e.g. {0x12, 0x0A} gives " 12 0a".
     */
    public String bytesToHex(byte[] bytes) {
        String result = "";
        for (int i = 0; i < bytes.length; i++) {
            String hexString = Integer.toHexString(bytes[i] & 0xFF);
            if (hexString.length() == 1) {
                hexString = '0' + hexString;
            }
            result += " " + hexString;
        }
        return result;
    }

    /**
     * Frame-rate limiter state for onVideoCapture, touched only by the capture callback thread.
     */
    private int frameCount = 0;
    private int dropCounter = 0;
    private long windowStart = 0;
    private int dropInterval = 0;
    private int dropRatio = 0;

    public Runnable priorityTask = new Runnable() {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        }
    };


    @Override
    public void onAudioCapture(byte[] data, int len) {
        // Copied because the capture thread reuses its array for the next read.
        byte[] buffer = new byte[len];
        System.arraycopy(data, 0, buffer, 0, len);

        // On a full queue the oldest buffer is dropped and the new one queued, favoring fresh
        // data.
        if (!frameQueue.offer(buffer)) {
            LogHelper.logError(encoderType + "  list is full!");
            frameQueue.poll();
            frameQueue.offer(buffer);
        }
    }

    @Override
    public void onVideoCapture(byte[] data, int len) {

        if (windowStart == 0) {
            windowStart = System.currentTimeMillis();
        }

        // roughly every 3 seconds, work out how often frames must be dropped to reach the target rate
        frameCount++;
        if (frameCount > 30 && System.currentTimeMillis() - windowStart >= 2990) {
            windowStart = System.currentTimeMillis();
            // Example: 90 frames in a window at targetFps 25 gives 90 / (90 - 75) = 6, so every
            // 6th frame is dropped, leaving 75.
            dropRatio = frameCount > targetFps * 3 ? frameCount / (frameCount - targetFps * 3) : 0;
            // Ratios of 14 or more, e.g. 76 frames giving 76 / 1 = 76, mean the excess is too
            // small to bother and no frames are dropped.
            if (dropRatio > 0 && dropRatio < 14) {
                dropInterval = dropRatio;
                LogHelper.logInfo("ingnor :" + dropInterval);
            } else
                dropInterval = 0;

            frameCount = 0;
        }
        if (dropInterval > 0) {
            dropCounter++;
            // The counter resets on each drop, so exactly one frame in every dropInterval is
            // skipped.
            if (dropCounter % dropInterval == 0) {
                dropCounter = 0;
                return;
            }
        }

        byte[] buffer = new byte[len];
        System.arraycopy(data, 0, buffer, 0, len);

        if (!frameQueue.offer(buffer)) {
            LogHelper.logError(encoderType + "  list is full!");
            frameQueue.poll();
            frameQueue.offer(buffer);
        }
    }

    private int targetFps = 25;

    /**
     * Only changes the target the limiter uses at the next window, 25 fps for high and 20 fps for
     * low.
     */
    public void setFpsLevel(boolean high) {

        if (high)
            targetFps = 25;
        else
            targetFps = 20;
        LogHelper.logError("f  :" + targetFps);
    }


}
