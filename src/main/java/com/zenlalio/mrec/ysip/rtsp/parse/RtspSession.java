package com.zenlalio.mrec.ysip.rtsp.parse;

/**
 * The RTSP session a response belongs to.
 */
public class RtspSession {
}
