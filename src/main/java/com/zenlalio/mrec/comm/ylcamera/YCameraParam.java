/*
 * Holds one camera's id, its maximum zoom, and its supported preview and picture sizes as "WxH"
 * strings.
 */
package com.zenlalio.mrec.comm.ylcamera;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄像头参数, 保存在 LocalParam 里
 */
public class YCameraParam {
    public int mCameraId = 0;
    public int mMaxZoom = 0;
    // "WxH"
    public List<String> mSupportPreviewSizes = new ArrayList<>();
    public List<String> mSupportedPictureSizes = new ArrayList<>();
}
