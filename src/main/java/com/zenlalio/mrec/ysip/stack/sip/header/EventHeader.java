/*
 * For presence;id=7, getEvent gives presence and getId gives 7; without an id parameter, getId
 * gives null.
 */
package com.zenlalio.mrec.ysip.stack.sip.header;

/** The Event header, {@code event;id=...}. */
public class EventHeader extends Header {

    public EventHeader(Header header) {
        super(header);
    }

    public String getEvent() {
        return value.split(";")[0].trim();
    }

    public String getId() {
        return getParameter("id");
    }
}
