/*
 * Contract for an audio codec: payload, encoding, bitrate and rate descriptors, lifecycle calls,
 * shielding.
 */
package com.zenlalio.mrec.ysip.sip.codecs;

public interface Codec {

    void close();

    String getBitrate();

    String getEncoding();

    int getPayloadType();

    int getSampleRate();

    boolean isEnabled();

    void open();

    void release();

    void setShield(boolean shield);
}
