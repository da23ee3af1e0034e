package com.zenlalio.mrec.ysip.rtsp.parse;

/**
 * Base of the RTSP listeners.
 */
public interface RtspBaseListener {
}
