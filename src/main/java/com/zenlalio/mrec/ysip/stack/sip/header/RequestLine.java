package com.zenlalio.mrec.ysip.stack.sip.header;

import com.zenlalio.mrec.ysip.stack.sip.address.SipURL;

/** The first line of a SIP request, {@code METHOD uri SIP/2.0}. */
public class RequestLine {

    private final String method;
    private final SipURL uri;

    public RequestLine(String method, SipURL uri) {
        this.method = method;
        this.uri = uri;
    }

    public String getMethod() {
        return method;
    }

    public SipURL getUri() {
        return uri;
    }

    @Override
    public String toString() {
        return method + " " + uri + " SIP/2.0";
    }
}
