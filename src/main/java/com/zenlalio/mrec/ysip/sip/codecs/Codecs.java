package com.zenlalio.mrec.ysip.sip.codecs;

/** Makes the codec of an RTP payload type: 8 is G.711 A-law (PCMA), any other G.711 u-law (PCMU). */
public class Codecs {
    public static Codec get(int payloadType) {
        return payloadType == 8 ? new G711ACodec() : new G711UCodec();
    }
}
