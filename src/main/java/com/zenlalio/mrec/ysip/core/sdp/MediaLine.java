/*
 * Holds the parts of one SDP m= line as the constructor received them. The formats Vector is kept
 * as passed, and numPorts is stored but has no getter.
 */
package com.zenlalio.mrec.ysip.core.sdp;

import java.util.Vector;

/**
 * An SDP "m=media port[/numPorts] transport formats..." line.
 */
public class MediaLine {

    private String media;
    private int port;
    /**
     * The count from the optional /numPorts suffix; only this class can read it.
     */
    private int numPorts;
    private String transport;
    private Vector formats;

    public MediaLine(String media, int port, int numPorts, String transport, Vector formats) {
        this.media = media;
        this.port = port;
        this.numPorts = numPorts;
        this.transport = transport;
        this.formats = formats;
    }

    public String getMedia() {
        return media;
    }

    public int getPort() {
        return port;
    }

    public String getTransport() {
        return transport;
    }

    public Vector getFormats() {
        return formats;
    }
}
