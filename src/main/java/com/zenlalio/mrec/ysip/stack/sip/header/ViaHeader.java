/*
 * Reads the sent-by host, sent-by port and branch out of the stored Via value again on each call.
 */
package com.zenlalio.mrec.ysip.stack.sip.header;

/** The Via header, {@code SIP/2.0/UDP host:port;branch=...}. */
public class ViaHeader extends Header {

    public ViaHeader(Header header) {
        super(header);
    }

    /**
     * For SIP/2.0/UDP h:5070;branch=z9b, the second token before the first semicolon splits into h
     * and 5070; without a port, getPort gives 5060.
     */
    private String[] getSentBy() {
        return value.split(";")[0].trim().split("\\s+")[1].split(":");
    }

    public String getHost() {
        return getSentBy()[0];
    }

    public int getPort() {
        String[] sentBy = getSentBy();
        return sentBy.length > 1 ? Integer.parseInt(sentBy[1]) : 5060;
    }

    public String getBranch() {
        return getParameter("branch");
    }

    public void setBranch(String branch) {
        setParameter("branch", branch);
    }
}
