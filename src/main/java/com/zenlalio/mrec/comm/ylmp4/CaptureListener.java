/*
 * Callback contract delivering captured video and audio bytes with their sizes.
 */
package com.zenlalio.mrec.comm.ylmp4;

public interface CaptureListener {
    void onVideoCapture(byte[] data, int size);
    void onAudioCapture(byte[] data, int size);
}
