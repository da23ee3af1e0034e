/*
 * Builds a text SIP address from a stack's host and port.
 */
package com.zenlalio.mrec.ysip.sip.uri;

import com.zenlalio.mrec.ysip.sip.sipua.SipUserAgent2;
import com.zenlalio.mrec.ysip.stack.sip.message.RtspResponse;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipStack;

public class SipUri {

    RtspResponse info;

    SipStack hostPort;
    SipUserAgent2 userAgent;

    public SipUri(SipStack hostPort, SipUserAgent2 usrAgent) {
        this.info = null;
        this.hostPort = hostPort;
        this.userAgent = usrAgent;
    }

    @Override
    public String toString() {
        if (this.hostPort != null) {
            return "sip:" + this.hostPort.getHost() + ":" + this.hostPort.getPort();
        }
        return null;
    }
}
