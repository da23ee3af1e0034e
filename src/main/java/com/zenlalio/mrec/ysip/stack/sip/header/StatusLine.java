package com.zenlalio.mrec.ysip.stack.sip.header;

/** The first line of a SIP response, {@code SIP/2.0 code reason}. */
public class StatusLine {

    private final int code;
    private final String reason;

    public StatusLine(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "SIP/2.0 " + code + " " + reason;
    }
}
