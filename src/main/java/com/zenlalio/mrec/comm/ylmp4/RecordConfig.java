/*
 * Holds the video and audio parameters for one recording or transport session. applyParam fills it
 * from stored LocalParam settings, isValid gates startRecord, and copy gives the recorder its own
 * instance.
 */
package com.zenlalio.mrec.comm.ylmp4;

import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.database.LocalParam;

public class RecordConfig {
    /**
     * bitrate is in bits per second and defaults to 1536000 unless set by applyParam.
     */
    public int width, height, bitrate = 1536000, frameRate;
    public int audioBitrate, audioChannels;
    public int packTime;// pack time slice in seconds; if it is 0, pack when the file reaches its max size
    /**
     * Always 1; copy does not carry it over, and the constructor sets it again.
     */
    public final int fileVersion;
    public boolean audioDisabled;// whether to record without audio
    public boolean useTransEncoder, useHwEncoder;
    public String outputPath;
    public int codecType; // video codec type
    /**
     * 0 records only, 1 streams without a file, and other values do both.
     */
    public int recordMode;


    public RecordConfig() {
        fileVersion = 1;
        recordMode = 0;
    }

    /**
     * Returns a field copy rather than calling Object.clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Only the pixel counts 1280x720, 1920x1080 and 640x480 pass; any pair with the same product,
     * such as 720x1280, also passes. The other checks require positive rate products, a
     * non-negative packTime and an output path.
     */
    public boolean isValid() {
        int size = width * height;
        if (size == 921600 || size == 2073600 || size == 307200) {
            return bitrate * frameRate > 0 && audioBitrate * audioChannels > 0 && packTime >= 0 && outputPath != null;
        }
        return false;
    }

    public RecordConfig copy() {
        RecordConfig to = new RecordConfig();
        to.width = width;
        to.height = height;
        to.bitrate = bitrate;
        to.frameRate = frameRate;
        to.audioBitrate = audioBitrate;
        to.audioChannels = audioChannels;
        to.packTime = packTime;
        to.codecType = codecType;
        to.audioDisabled = audioDisabled;
        to.useTransEncoder = useTransEncoder;
        to.useHwEncoder = useHwEncoder;
        to.outputPath = outputPath;
        to.recordMode = recordMode;
        return to;
    }

    /**
     * The preview size string is split on "X", so "1280X720" gives width 1280 and height 720.
     * Rates, channel count and the encoder flags are then fixed.
     */
    public void applyParam(LocalParam localParam) {
        if (localParam == null || localParam.yCameraParamBack == null) return;
        this.audioDisabled = false;
        String wxh = localParam.yCameraParamBack.mSupportPreviewSizes.get(localParam.mVideoRes);
        this.width = Integer.valueOf(wxh.split("X")[0]);
        this.height = Integer.valueOf(wxh.split("X")[1]);
        setBitrateForQuality(width, localParam.mVideoQuality);
        this.frameRate = 25;
        this.audioBitrate = 32000;
        this.audioChannels = 2;
        this.packTime = packTimeFromIndex(localParam.mVideoPacktime);
        this.useTransEncoder = true;
        this.useHwEncoder = true;
        this.outputPath = Constants.getVideoDir();
        this.codecType = localParam.mVCodecType;
        this.recordMode = localParam.mRecordMode;
    }

    /**
     * Quality index 0 is the highest; for example, width 1280 with index 1 gives 2348000. Unknown
     * indexes fall back to 1536000.
     */
    private void setBitrateForQuality(int width, int localFlag) {
        switch (localFlag) {
            case 0:
                if (width == 1920) bitrate = 4096000;
                else if (width == 1280) bitrate = 3000000;
                else bitrate = 2048000;
                break;
            case 1:
                if (width == 1920) bitrate = 3000000;
                else if (width == 1280) bitrate = 2348000;
                else bitrate = 1224000;
                break;
            case 2:
                if (width == 1920) bitrate = 2300000;
                else if (width == 1280) bitrate = 1836000;
                else bitrate = 1024000;
                break;
            default:
                bitrate = 1536000;
                break;
        }
    }

    /**
     * Returns {min, max} bitrate by pixel count; unknown sizes get the 640x480 range.
     */
    public static int[] getBitrateRange(int width, int height) {
        switch (width * height) {
            case 2073600:
                return new int[]{1800000, 4096000};
            case 921600:
                return new int[]{1024000, 3000000};
            case 307200:
                return new int[]{768000, 1536000};
            default:
                return new int[]{768000, 1536000};
        }
    }

    /**
     * Maps a menu index to seconds, so 2 gives 60. Unknown indexes give 0, which makes PackTask
     * split by file size instead.
     */
    private int packTimeFromIndex(int packTime) {
        switch (packTime) {
            case 0:
                return 20;
            case 1:
                return 40;
            case 2:
                return 60;
            case 3:
                return 180;
            case 4:
                return 300;
            default:// unspecified value
                return 0;
        }
    }


}
