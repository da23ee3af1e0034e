/*
 * Holds one SIP message: a request line or a status line, an ordered list of name/value headers,
 * and an optional body. It is parsed from wire text and turned back into text by toString. The
 * constructor sets exactly one of the two start lines or throws, and isRequest decides which one
 * is written. Typed getters wrap the first header of a name, and setters replace every header of
 * that name in place. Via headers behave as a stack at the top of the list.
 */
package com.zenlalio.mrec.ysip.stack.sip.message;

import com.zenlalio.mrec.ysip.stack.sip.address.SipURL;
import com.zenlalio.mrec.ysip.stack.sip.header.AcceptHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.AuthenticationInfoHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.AuthorizationHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.CSeqHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.CallIdHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.EndPointHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.EventHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.ExpiresHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.Header;
import com.zenlalio.mrec.ysip.stack.sip.header.MultipleHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.ProxyAuthenticateHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.ProxyAuthorizationHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.RequestLine;
import com.zenlalio.mrec.ysip.stack.sip.header.StatusLine;
import com.zenlalio.mrec.ysip.stack.sip.header.ViaHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.WwwAuthenticateHeader;
import com.zenlalio.mrec.ysip.stack.sip.provider.Identifier;

import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.function.Function;

/**
 * A SIP message, request or response: its first line, its headers in order and its body.
 * Typed getters return copies; change a header through its setter.
 */
public class RtspResponse {

    private RequestLine requestLine;
    private StatusLine statusLine;
    /**
     * Keeps wire order, which toString reproduces; getHeaders hands out this live list, so changes
     * made through it show in the message.
     */
    private final Vector<Header> headers = new Vector<>();
    /**
     * Null when there is no body; an empty text after the blank line is also stored as null.
     */
    private String body;

    /** Parses a message; throws a RuntimeException when the text is not a SIP message. */
    public RtspResponse(String text) {
        // The head ends at the first blank line, with or without carriage returns, and the limit
        // of 2 keeps any later blank lines inside the body.
        String[] headAndBody = text.split("\r?\n\r?\n", 2);
        String[] lines = headAndBody[0].split("\r?\n");
        // The limit of 3 keeps spaces inside a reason phrase: SIP/2.0 486 Busy Here gives code 486
        // and reason Busy Here. A status line without a reason gets an empty one, and a
        // non-numeric code throws NumberFormatException.
        String[] first = lines[0].split(" ", 3);
        if (first[0].startsWith("SIP/")) {
            statusLine = new StatusLine(Integer.parseInt(first[1]), first.length > 2 ? first[2] : "");
        } else if (first.length == 3 && first[2].startsWith("SIP/")) {
            requestLine = new RequestLine(first[0], new SipURL(first[1]));
        } else {
            throw new IllegalArgumentException("not a SIP message: " + lines[0]);
        }
        for (int i = 1; i < lines.length; i++) {
            // The name is cut at the first colon, so later colons stay in the value, as in Via:
            // SIP/2.0/UDP h:5070. A line without a colon makes substring throw.
            int colon = lines[i].indexOf(':');
            headers.add(new Header(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim()));
        }
        if (headAndBody.length > 1 && !headAndBody[1].isEmpty()) {
            body = headAndBody[1];
        }
    }

    public boolean isRequest() {
        return requestLine != null;
    }

    public boolean isMessage() {
        return isRequest() && "MESSAGE".equals(getMethod());
    }

    public boolean isSubscribe() {
        return isRequest() && "SUBSCRIBE".equals(getMethod());
    }

    public boolean isNotify() {
        return isRequest() && "NOTIFY".equals(getMethod());
    }

    public RequestLine getRequestLine() {
        return requestLine;
    }

    public StatusLine getStatusLine() {
        return statusLine;
    }

    /** @return the request method, or for a response the method of its CSeq */
    public String getMethod() {
        // For a response the method comes from CSeq, so a response without CSeq throws
        // NullPointerException here. The isMessage, isSubscribe and isNotify checks compare the
        // method case-sensitively.
        return isRequest() ? requestLine.getMethod() : getCSeqHeader().getMethod();
    }

    public String getBody() {
        return body;
    }

    /** Sets the body with its Content-Type (when not null) and Content-Length. */
    public void setBody(String contentType, String body) {
        this.body = body;
        if (contentType != null) {
            setHeader(new Header("Content-Type", contentType));
        }
        // Content-Length counts UTF-8 bytes, not characters, so a body é counts 2. A null
        // contentType leaves any earlier Content-Type in place.
        setHeader(new Header("Content-Length", String.valueOf(body == null ? 0 : body.getBytes(StandardCharsets.UTF_8).length)));
    }

    public Vector<Header> getHeaders() {
        return headers;
    }

    /** @return the first header of that name, or null */
    public Header getHeader(String name) {
        for (Header header : headers) {
            if (header.getName().equalsIgnoreCase(name)) {
                return header;
            }
        }
        return null;
    }

    /** Replaces the headers of that name by this one, where the first of them stood. */
    public void setHeader(Header header) {
        // The position of the first match is taken before removal. For example, [Via, To, CSeq,
        // To] with a new To gives [Via, To', CSeq]. Names match case-insensitively, and with no
        // match the header is appended.
        Header old = getHeader(header.getName());
        int index = old == null ? headers.size() : headers.indexOf(old);
        while ((old = getHeader(header.getName())) != null) {
            headers.remove(old);
        }
        headers.add(index, header);
    }

    /**
     * Wraps the first header of that name with the given copy constructor, so the result is
     * detached from the list; null when none.
     */
    private <T> T get(String name, Function<Header, T> type) {
        Header header = getHeader(name);
        return header == null ? null : type.apply(header);
    }

    public CallIdHeader getCallIdHeader() {
        return get("Call-ID", CallIdHeader::new);
    }

    public EndPointHeader getFromHeader() {
        return get("From", EndPointHeader::new);
    }

    public EndPointHeader getToHeader() {
        return get("To", EndPointHeader::new);
    }

    public EventHeader getEventHeader() {
        return get("Event", EventHeader::new);
    }

    public CSeqHeader getCSeqHeader() {
        return get("CSeq", CSeqHeader::new);
    }

    public void setCSeqHeader(CSeqHeader header) {
        setHeader(header);
    }

    /** @return the topmost Via */
    public ViaHeader getViaHeader() {
        return get("Via", ViaHeader::new);
    }

    /** Removes the topmost Via. */
    public void removeViaHeader() {
        // Removes the first Via, the one getViaHeader reads; with no Via, removing null changes
        // nothing.
        headers.remove(getHeader("Via"));
    }

    /** Adds a Via on top. */
    public void addViaHeader(ViaHeader header) {
        // Index 0 is the first header after the start line, so getViaHeader then returns this one.
        headers.add(0, header);
    }

    public boolean hasExpiresHeader() {
        return getHeader("Expires") != null;
    }

    public ExpiresHeader getExpiresHeader() {
        return get("Expires", ExpiresHeader::new);
    }

    public void setExpiresHeader(ExpiresHeader header) {
        setHeader(header);
    }

    public void setAcceptHeader(AcceptHeader header) {
        setHeader(header);
    }

    public void setAuthorizationHeader(AuthorizationHeader header) {
        setHeader(header);
    }

    public void setProxyAuthorizationHeader(ProxyAuthorizationHeader header) {
        setHeader(header);
    }

    public boolean hasContactHeader() {
        return getHeader("Contact") != null;
    }

    public MultipleHeader getContacts() {
        // Unlike the typed getters, the result holds the message's own Header objects, in order.
        Vector<Header> contacts = new Vector<>();
        for (Header header : headers) {
            if (header.getName().equalsIgnoreCase("Contact")) {
                contacts.add(header);
            }
        }
        return new MultipleHeader(contacts);
    }

    public boolean hasAuthenticationInfoHeader() {
        return getHeader("Authentication-Info") != null;
    }

    public AuthenticationInfoHeader getAuthenticationInfoHeader() {
        return get("Authentication-Info", AuthenticationInfoHeader::new);
    }

    public boolean hasWwwAuthenticateHeader() {
        return getHeader("WWW-Authenticate") != null;
    }

    public WwwAuthenticateHeader getWwwAuthenticateHeader() {
        return get("WWW-Authenticate", WwwAuthenticateHeader::new);
    }

    public boolean hasProxyAuthenticateHeader() {
        return getHeader("Proxy-Authenticate") != null;
    }

    public ProxyAuthenticateHeader getProxyAuthenticateHeader() {
        return get("Proxy-Authenticate", ProxyAuthenticateHeader::new);
    }

    /** @return the id of the transaction this message belongs to: top Via branch and CSeq method */
    public Identifier getTransactionId() {
        // For example, branch z9b and CSeq 1 SUBSCRIBE give z9b SUBSCRIBE, so a request and its
        // responses share the id, while the same branch with another CSeq method differs. Both Via
        // and CSeq must be present.
        return new Identifier(getViaHeader().getBranch() + " " + getCSeqHeader().getMethod());
    }

    @Override
    public String toString() {
        // Headers are written as stored, and only setBody writes Content-Length, so a parsed
        // message keeps the length it arrived with.
        StringBuilder sb = new StringBuilder(isRequest() ? requestLine.toString() : statusLine.toString()).append("\r\n");
        for (Header header : headers) {
            sb.append(header).append("\r\n");
        }
        sb.append("\r\n");
        if (body != null) {
            sb.append(body);
        }
        return sb.toString();
    }
}
