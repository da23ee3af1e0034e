package com.zenlalio.mrec.ysip.core.sdp;

/**
 * An SDP "a=name:value" line; value is null for a flag attribute.
 */
public class MediaAttribute {

    private String name;
    private String value;

    public MediaAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
