// Stand-in for the Hyphenate chat SDK's EMFileMessageBody (com.hyphenate, not served by any
// registry): the body of an image, video, voice or file message, a local file.
package com.hyphenate.chat;

public class EMFileMessageBody extends EMMessageBody {
    private final String localUrl;

    public EMFileMessageBody(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }
}
