package com.zenlalio.mrec.ysip.stack.sip.header;

/** The Authentication-Info header of a 2xx response. */
public class AuthenticationInfoHeader extends AuthenticationHeader {

    public AuthenticationInfoHeader(Header header) {
        super(header);
    }

    public String getNextNonce() {
        return getParameter("nextnonce");
    }
}
