/*
 * Parses the host and port out of the trimmed URL text again on each call; only toString returns
 * the stored text unchanged.
 */
package com.zenlalio.mrec.ysip.stack.sip.address;

/**
 * A SIP URL, {@code sip:user@host:port;params}. The port is 5060 when the URL names none.
 */
public class SipURL {

    private final String url;

    public SipURL(String url) {
        this.url = url.trim();
    }

    /**
     * For sip:u@h:5070;transport=udp, the text after the first colon and then after the at sign,
     * cut at ; or ?, is h:5070; without an at sign the whole rest is kept.
     */
    private String getHostPort() {
        String s = url.substring(url.indexOf(':') + 1);
        return s.substring(s.indexOf('@') + 1).split("[;?]")[0];
    }

    public String getHost() {
        return getHostPort().split(":")[0];
    }

    public int getPort() {
        String[] hostPort = getHostPort().split(":");
        return hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 5060;
    }

    @Override
    public String toString() {
        return url;
    }
}
