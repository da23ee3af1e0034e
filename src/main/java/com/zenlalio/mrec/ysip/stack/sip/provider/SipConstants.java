package com.zenlalio.mrec.ysip.stack.sip.provider;

/** Defaults of the SIP stack; times in milliseconds unless named in seconds. */
public class SipConstants {

    /** Registration expiry, seconds. */
    public static final int DEFAULT_EXPIRES = 3600;
    /** Added to a dialog's log levels. */
    public static final int LOG_LEVEL_OFFSET = 2;
    /** T1, the first retransmission interval. */
    public static final int RETRANSMISSION_TIMEOUT = 500;
    /** T2, the longest retransmission interval. */
    public static final int MAX_RETRANSMISSION_TIMEOUT = 4000;
    /** 64*T1, after which a client transaction times out. */
    public static final int TRANSACTION_TIMEOUT = 32000;
}
