package com.zenlalio.mrec.ysip.stack.sip.address;

/**
 * A SIP name-address: an optional display name and a URL, written {@code "Name" <sip:u@host>},
 * {@code <sip:u@host>} or {@code sip:u@host}. Parameters after the URL belong to the header and
 * are not kept here.
 */
public class RtspHeader {

    private String displayName;
    private final SipURL url;

    public RtspHeader(String address) {
        int lt = address.indexOf('<');
        if (lt < 0) {
            url = new SipURL(address.split(";")[0]);
        } else {
            url = new SipURL(address.substring(lt + 1, address.indexOf('>', lt)));
            String name = address.substring(0, lt).replace("\"", "").trim();
            displayName = name.isEmpty() ? null : name;
        }
    }

    public SipURL getUrl() {
        return url;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return (displayName != null ? "\"" + displayName + "\" " : "") + "<" + url + ">";
    }
}
