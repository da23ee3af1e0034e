/*
 * Video subclass of BaseEncoder that sets up an AVC or HEVC MediaCodec encoder at constant bitrate
 * and lets callers step the bitrate at run time. init tries the requested codec type; when HEVC
 * fails it retries once with AVC. On success it starts the inherited worker thread and turns on
 * the native watermark. adjustBitrate and recoverBitrate change the live encoder's bitrate through
 * setParameters and move the frame-drop target between 20 and 25 fps.
 */
package com.zenlalio.mrec.comm.ylmp4;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Bundle;

import com.zenlalio.mrec.utils.log.LogHelper;

class VideoEncoder extends BaseEncoder {
    private int width;
    private int height;
    private int bitrate;
    private int initialBitrate;
    /**
     * Lower and upper bounds from RecordConfig; adjustBitrate refuses any value on or beyond
     * either bound.
     */
    private int[] bitrateRange;
    byte[] yuvBuffer;
    /**
     * 0 selects AVC and 1 HEVC; it becomes 0 after an HEVC fallback.
     */
    private int codecType = 0;
    private final String logTag = "yl-mp4";

    public VideoEncoder(int videoCodecType, RecordConfig videoConfig) {
        super(1, videoConfig);
        this.codecType = videoCodecType;
    }

    @Override
    public boolean init(RecordConfig config) {
        if (openVideoEncoder(config) != 0)
            return false;
        else
            return true;
    }

    private int openVideoEncoder(RecordConfig videoConfig) {
        LogHelper.logError("bit=" + videoConfig.bitrate + "frame=" + videoConfig.frameRate + "w=" + videoConfig.width);
        yuvBuffer = new byte[videoConfig.width * videoConfig.height * 3 / 2];
        boolean success = configureEncoder(videoConfig.width, videoConfig.height, videoConfig.bitrate, videoConfig.frameRate);

        if (!success) {
            // fall back from HEVC to AVC once
            if (this.codecType == 1) {
                this.codecType = 0;
                success = configureEncoder(videoConfig.width, videoConfig.height, videoConfig.bitrate, videoConfig.frameRate);
                if (!success) {
                    return -1;
                }
            } else {
                return -1;
            }
        }
        // running is set before start, since workerTask exits as soon as it reads running as
        // false.
        thread = new Thread(workerTask);
        running = true;
        thread.start();
        recorder.nativeSetWatermarkState(true, 1);
        LogHelper.logError("Open v encoder suc ");
        return 0;
    }

    private boolean configureEncoder(final int width, final int height, final int bitrate, final int frameRate) {
        this.height = height;
        this.width = width;
        this.bitrate = bitrate;
        this.initialBitrate = bitrate;
        bitrateRange = RecordConfig.getBitrateRange(width, height);
        mimeType = (this.codecType == 0) ? MediaFormat.MIMETYPE_VIDEO_AVC : MediaFormat.MIMETYPE_VIDEO_HEVC;

        outputFormat = MediaFormat.createVideoFormat(mimeType, height, width);
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        outputFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);

        // Only logs the names of encoders for this MIME type; the codec itself comes from
        // createEncoderByType below.
        findEncoder(mimeType);

        int colorFormat;

        // Quirk devices get semi-planar input, all others the flexible YUV420 format.
        if (ColorFormatQuirk.isBlacklisted()) {
            colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        }else {
            colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
        }

        outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        // A key frame is requested every 3 seconds.
        outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
        try {
                codec = MediaCodec.createEncoderByType(mimeType);
            LogHelper.logError("final :" + codec.getName() + "    " + android.os.Build.MODEL);
            codec.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.logError("Open v encoder failed: Build.MODEL:" + android.os.Build.MODEL + "err:" + e.toString() + "     type:" + mimeType);
            // Releasing and nulling the codec lets the AVC retry start from a clean state.
            if (codec != null) {
                codec.release();
                codec = null;
            }
            return false;
        }
    }

    /**
     * Scans every registered codec and logs encoders that list strType, case-insensitively;
     * returns null in every case.
     */
    private MediaCodecInfo findEncoder(String strType) {
        int codecCount = MediaCodecList.getCodecCount();
        for (int idx = 0; idx < codecCount; idx++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(idx);
            if (!info.isEncoder())
                continue;
            String[] types = info.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(strType)) {
                    LogHelper.logError("all name = " + info.getName());
                }
            }
        }
        return null;
    }

    public int adjustBitrate(boolean uplift) {
        int dur = 0;
        // Steps depend on the frame's pixel count (1280*720, 1920*1080 or 640*480); other sizes
        // get a step of 0.
        switch (height * width) {
            case 921600:
                dur = uplift ? 150000 : -250000;
                break;
            case 2073600:
                dur = uplift ? 200000 : -350000;
                break;
            case 307200:
                dur = uplift ? 80000 : -100000;
                break;
        }


        int newBitrate = bitrate + dur;
        // Example at 1280x720: bitrate 2,000,000 lowered gives 1,750,000, applied only if strictly
        // between the two bounds.
        if (newBitrate >= bitrateRange[1] || newBitrate <= bitrateRange[0]) {
            LogHelper.logError("critical value reached");
            return 0;
        }

        // Lowering also drops the frame-limiter target to 20 fps, even if setParameters then
        // fails.
        if (!uplift) {
            setFpsLevel(false);
        }

        try {
            Bundle bitrateBundle = new Bundle();
            bitrateBundle.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, newBitrate);

            if (codec != null) {
                codec.setParameters(bitrateBundle);
                // The tracked bitrate changes only when the codec exists and setParameters does
                // not throw.
                bitrate = newBitrate;
                LogHelper.logError("adjust " + newBitrate);
            }

        } catch (Exception e) {
            LogHelper.logError("adjust " + e.toString());

        }

        // Returns 0 in every case, so callers cannot tell whether the change was applied.
        return 0;
    }

    /**
     * Restores the bitrate chosen at configuration and the 25 fps target.
     */
    public void recoverBitrate() {
        try {
            Bundle bitrateBundle = new Bundle();
            bitrateBundle.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, initialBitrate);
            if (codec != null) {
                codec.setParameters(bitrateBundle);
                bitrate = initialBitrate;
                LogHelper.logError("recovery " + initialBitrate);
            }
            setFpsLevel(true);
        } catch (Exception e) {
            LogHelper.logError("recovery " + e.toString());
        }
    }
}
