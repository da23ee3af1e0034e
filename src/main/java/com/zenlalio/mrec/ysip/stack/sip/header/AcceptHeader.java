/*
 * Builds an Accept header holding the given media-type list unchanged.
 */
package com.zenlalio.mrec.ysip.stack.sip.header;

/** The Accept header. */
public class AcceptHeader extends Header {

    public AcceptHeader(String mediaTypes) {
        super("Accept", mediaTypes);
    }
}
