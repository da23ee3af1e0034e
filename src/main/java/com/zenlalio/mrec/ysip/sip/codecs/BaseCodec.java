/*
 * Shared codec state and getters. A codec is enabled only when its policy is exactly "always" at
 * the moment initConfig runs, and release calls close.
 */
package com.zenlalio.mrec.ysip.sip.codecs;

/**
 * Common codec settings. A subclass fills the fields in its constructor, then calls initConfig.
 */
abstract class BaseCodec implements Codec {

    protected String encoding;
    protected String name;
    protected String bitrate;
    protected String policy;
    protected int payloadType;
    private boolean enabled;

    /**
     * Calling this before policy is set leaves the codec disabled, because a null policy never
     * equals "always".
     */
    protected void initConfig() {
        this.enabled = "always".equals(this.policy);
    }

    @Override
    public String getBitrate() {
        return this.bitrate;
    }

    @Override
    public String getEncoding() {
        return this.encoding;
    }

    @Override
    public int getPayloadType() {
        return this.payloadType;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void release() {
        close();
    }
}
