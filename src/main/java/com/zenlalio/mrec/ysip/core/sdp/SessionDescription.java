package com.zenlalio.mrec.ysip.core.sdp;

import java.util.Vector;

/**
 * A session description: its media descriptions in order.
 */
public class SessionDescription {

    private Vector<MediaDescription> mediaDescriptions = new Vector<MediaDescription>();

    public SessionDescription() {
    }

    /**
     * The copy has its own media list, so changing it leaves the source as it was.
     */
    public SessionDescription(SessionDescription sd) {
        this.mediaDescriptions.addAll(sd.mediaDescriptions);
    }

    /**
     * The first description whose m= line carries this media, or null.
     */
    public MediaDescription getMediaDescription(String media) {
        for (MediaDescription md : mediaDescriptions) {
            if (md.getMediaLine() != null && md.getMediaLine().getMedia().equals(media)) {
                return md;
            }
        }
        return null;
    }

    public Vector<MediaDescription> getMediaDescriptions() {
        return mediaDescriptions;
    }

    public void clearMediaDescriptions() {
        mediaDescriptions.clear();
    }

    public void addMediaDescriptions(Vector mediaDescriptions) {
        this.mediaDescriptions.addAll(mediaDescriptions);
    }
}
