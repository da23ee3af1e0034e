package com.zenlalio.mrec.ysip.stack.sip.header;

/** The WWW-Authenticate header: the challenge of a 401 response. */
public class WwwAuthenticateHeader extends AuthenticationHeader {

    public WwwAuthenticateHeader(Header header) {
        super(header);
    }

    public String getRealm() {
        return getParameter("realm");
    }

    /** @return the qop options offered (e.g. "auth,auth-int"), or null when none */
    public String getQopOptions() {
        return getParameter("qop");
    }
}
