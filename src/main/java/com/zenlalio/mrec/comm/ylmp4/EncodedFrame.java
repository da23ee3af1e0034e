package com.zenlalio.mrec.comm.ylmp4;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * One encoded sample waiting in Mp4Muxer's queues: its data, its buffer info and whether it is a
 * video key frame.
 */
class EncodedFrame {
    private MediaCodec.BufferInfo bufferInfo;
    private ByteBuffer buffer;
    private boolean keyFrame;

    public MediaCodec.BufferInfo getBufferInfo() {
        return bufferInfo;
    }

    public void setBufferInfo(MediaCodec.BufferInfo bufferInfo) {
        this.bufferInfo = bufferInfo;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public boolean isKeyFrame() {
        return keyFrame;
    }

    public void setKeyFrame(boolean keyFrame) {
        this.keyFrame = keyFrame;
    }
}
