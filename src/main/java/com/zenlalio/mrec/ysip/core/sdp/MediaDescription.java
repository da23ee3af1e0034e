package com.zenlalio.mrec.ysip.core.sdp;

import java.util.Vector;

/**
 * One media block of an SDP: its m= line, c= line and a= lines, or the GB28181 y= (SSRC) and
 * f= (media format) lines.
 */
public class MediaDescription {

    private MediaLine mediaLine;
    private String connection;
    private Vector<MediaAttribute> attributes = new Vector<MediaAttribute>();
    private String yField;
    private String fField;

    public MediaDescription(MediaLine mediaLine, String connection, Vector attributes) {
        this.mediaLine = mediaLine;
        this.connection = connection;
        this.attributes.addAll(attributes);
    }

    public MediaDescription(MediaLine mediaLine, String connection, MediaAttribute attribute) {
        this.mediaLine = mediaLine;
        this.connection = connection;
        this.attributes.addElement(attribute);
    }

    public MediaDescription(String yField, String fField) {
        this.yField = yField;
        this.fField = fField;
    }

    public MediaLine getMediaLine() {
        return mediaLine;
    }

    public String getConnection() {
        return connection;
    }

    public Vector<MediaAttribute> getAttributes() {
        return attributes;
    }

    /**
     * The first attribute with this name, or null.
     */
    public MediaAttribute getAttribute(String name) {
        for (MediaAttribute attribute : attributes) {
            if (attribute.getName().equals(name)) {
                return attribute;
            }
        }
        return null;
    }

    public String getYField() {
        return yField;
    }

    public String getFField() {
        return fField;
    }
}
