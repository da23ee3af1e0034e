package com.zenlalio.mrec.ysip.core.rtsp.message;

/**
 * An RTSP response, as handed to RtspListener.
 */
public class RtspResponse {
}
