package com.zenlalio.mrec.ysip.stack.sip.header;

import com.zenlalio.mrec.ysip.stack.sip.address.RtspHeader;

/** A From or To header: an address and header parameters such as the tag. */
public class EndPointHeader extends Header {

    public EndPointHeader(Header header) {
        super(header);
    }

    public RtspHeader getAddress() {
        return new RtspHeader(value);
    }
}
