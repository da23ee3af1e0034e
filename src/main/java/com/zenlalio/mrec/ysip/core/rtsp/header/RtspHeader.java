package com.zenlalio.mrec.ysip.core.rtsp.header;

/**
 * An RTSP header, as handed to RtspListener.
 */
public class RtspHeader {
}
