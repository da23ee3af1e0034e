package com.zenlalio.mrec.ysip.stack.sip.provider;

import com.zenlalio.mrec.ysip.stack.sip.message.RtspResponse;

/** Receives the messages the SipStack hands to it. */
public interface SipStackListener {

    default void onReceivedMessage(SipStack sipStack, RtspResponse message) {
    }
}
