package com.zenlalio.mrec.ysip.stack.sip.header;

import java.util.Vector;

/** All the headers of one name in a message, in order. */
public class MultipleHeader {

    private final Vector<Header> headers;

    public MultipleHeader(Vector<Header> headers) {
        this.headers = headers;
    }

    public Vector<Header> getHeaders() {
        return headers;
    }
}
