package com.zenlalio.mrec.ysip.stack.sip.header;

/** The Proxy-Authenticate header: the challenge of a 407 response. */
public class ProxyAuthenticateHeader extends WwwAuthenticateHeader {

    public ProxyAuthenticateHeader(Header header) {
        super(header);
    }
}
