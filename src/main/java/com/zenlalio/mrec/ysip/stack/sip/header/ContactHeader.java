package com.zenlalio.mrec.ysip.stack.sip.header;

/** The Contact header. */
public class ContactHeader extends Header {

    public ContactHeader(Header header) {
        super(header);
    }

    /** @return the expires parameter in seconds, or -1 when absent */
    public int getExpires() {
        String expires = getParameter("expires");
        return expires == null ? -1 : Integer.parseInt(expires);
    }
}
