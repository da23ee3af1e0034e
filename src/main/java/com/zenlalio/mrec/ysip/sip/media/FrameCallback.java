package com.zenlalio.mrec.ysip.sip.media;

import java.nio.ByteBuffer;

/**
 * video/audio frame receiver
 */
public interface FrameCallback {
    /**
     *
     * @param data video frame buffer
     * @param isKey if it is a key frame
     */
    public void onFrame(ByteBuffer data, boolean isKey);
    /**
     *
     * @param data audio frame buffer
     */
    public void onBuffer(ByteBuffer data);
}
