// Stand-in for RTMPMuxer of the LibRtmp client (a JNI library no registry serves). RTMP is not to
// be had here: open() reports a failure, nothing is ever connected and every write fails.
package net.ixvemex.rtmp_client;

public class RTMPMuxer {

    /** Returns a negative value: no RTMP connection can be made. */
    public int open(String url, int width, int height) {
        return -1;
    }

    public boolean isConnected() {
        return false;
    }

    public int writeVideo(byte[] data, int offset, int length, long timestamp) {
        return -1;
    }

    public int writeAudio(byte[] data, int offset, int length, long timestamp) {
        return -1;
    }

    public void close() {
    }
}
