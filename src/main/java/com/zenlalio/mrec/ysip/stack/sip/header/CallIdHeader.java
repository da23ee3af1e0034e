/*
 * Wraps a copied header and returns its whole value as the call id.
 */
package com.zenlalio.mrec.ysip.stack.sip.header;

/** The Call-ID header. */
public class CallIdHeader extends Header {

    public CallIdHeader(Header header) {
        super(header);
    }

    public String getCallId() {
        return value;
    }
}
