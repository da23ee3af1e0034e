package com.zenlalio.mrec.ysip.stack.sip.header;

/** The CSeq header, {@code number METHOD}. */
public class CSeqHeader extends Header {

    public CSeqHeader(Header header) {
        super(header);
    }

    public long getSequenceNumber() {
        return Long.parseLong(value.trim().split("\\s+")[0]);
    }

    public String getMethod() {
        return value.trim().split("\\s+")[1];
    }

    /** Adds one to the sequence number, keeping the method. */
    public CSeqHeader incSequenceNumber() {
        value = (getSequenceNumber() + 1) + " " + getMethod();
        return this;
    }
}
