// Stand-in for the Hyphenate chat SDK's EMFileMessageBody (com.hyphenate, not served by any registry): the body of an
// image, video, voice or file message, a local file (with a thumbnail and length for videos).
package com.hyphenate.chat;

public class EMFileMessageBody extends EMMessageBody {
    private final String localUrl;
    private final String thumbnailUrl;
    private final int length;

    public EMFileMessageBody(String localUrl, String thumbnailUrl, int length) {
        this.localUrl = localUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.length = length;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getLength() {
        return length;
    }
}
