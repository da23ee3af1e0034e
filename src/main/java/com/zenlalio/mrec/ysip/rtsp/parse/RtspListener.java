/*
 * Callback contract for reporting RTSP server responses: one method per request type (DESCRIBE,
 * PLAY, SETUP, PAUSE, OPTIONS) plus one for error responses, each given the RtspSession the
 * response belongs to and the parsed RtspResponse.
 */
package com.zenlalio.mrec.ysip.rtsp.parse;

import com.zenlalio.mrec.ysip.core.rtsp.header.RtspHeader;
import com.zenlalio.mrec.ysip.core.rtsp.message.RtspResponse;

public interface RtspListener extends RtspBaseListener {
    void onDescribeResponse(RtspSession session, RtspHeader requestHeader, RtspHeader describeResponseHeader, RtspResponse response);

    void onPlayResponse(RtspSession session, RtspResponse response);

    void onSetupResponse(RtspSession session, String setupInfo, RtspResponse response);

    void onPauseResponse(RtspSession session, RtspResponse response);

    void onOptionsResponse(RtspSession session, String sessionId, RtspResponse response);

    void onErrorResponse(RtspSession session, RtspResponse response);
}
