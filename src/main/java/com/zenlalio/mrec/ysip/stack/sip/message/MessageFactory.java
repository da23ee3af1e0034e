package com.zenlalio.mrec.ysip.stack.sip.message;

import com.zenlalio.mrec.ysip.stack.sip.address.RtspHeader;
import com.zenlalio.mrec.ysip.stack.sip.address.SipURL;
import com.zenlalio.mrec.ysip.stack.sip.header.EndPointHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.Header;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipStack;

import java.util.Random;

/** Builds the SIP requests and responses the user agent sends. */
public class MessageFactory {

    private static final Random random = new Random();

    private static String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    /** A request with a new branch, From tag and CSeq 1; a null callId gets a new one. */
    public static RtspResponse createRequest(SipStack stack, String method, SipURL uri, RtspHeader to,
                                             RtspHeader from, RtspHeader contact, String callId,
                                             String contentType, String body) {
        RtspResponse req = new RtspResponse(method + " " + uri + " SIP/2.0\r\n"
                + "Via: SIP/2.0/UDP " + stack.getHost() + ":" + stack.getPort() + ";rport;branch=" + SipStack.newBranch() + "\r\n"
                + "Max-Forwards: 70\r\n"
                + "To: " + to + "\r\n"
                + "From: " + from + ";tag=" + newToken() + "\r\n"
                + "Call-ID: " + (callId != null ? callId : newToken() + "@" + stack.getHost()) + "\r\n"
                + "CSeq: 1 " + method + "\r\n"
                + (contact != null ? "Contact: " + contact + "\r\n" : "")
                + "\r\n");
        req.setBody(contentType, body);
        return req;
    }

    /**
     * A REGISTER to the registrar of the To address. remoteUser and deviceId are taken as the
     * callers give them; nothing of them goes into the request.
     */
    public static RtspResponse createRegisterRequest(SipStack stack, RtspHeader to, RtspHeader from,
                                                     RtspHeader contact, String remoteUser, String deviceId) {
        SipURL registrar = new SipURL("sip:" + to.getUrl().getHost() + ":" + to.getUrl().getPort());
        return createRequest(stack, "REGISTER", registrar, to, from, contact, null, null, null);
    }

    public static RtspResponse createMessageRequest(SipStack stack, RtspHeader to, RtspHeader from,
                                                    String callId, String contentType, String body) {
        return createRequest(stack, "MESSAGE", to.getUrl(), to, from, null, callId, contentType, body);
    }

    /** A SUBSCRIBE with {@code Event: event;id=id} (no id parameter when id is empty). */
    public static RtspResponse createSubscribeRequest(SipStack stack, SipURL recipient, RtspHeader to,
                                                      RtspHeader from, RtspHeader contact, String event,
                                                      String id, String contentType, String body) {
        RtspResponse req = createRequest(stack, "SUBSCRIBE", recipient, to, from, contact, null, contentType, body);
        req.setHeader(new Header("Event", id == null || id.isEmpty() ? event : event + ";id=" + id));
        return req;
    }

    /**
     * A response to req: its Via, From, To, Call-ID and CSeq, a To tag for a final answer, and
     * the contact when given. A null reason takes the standard phrase of the code.
     */
    public static RtspResponse createResponse(RtspResponse req, int code, String reason, RtspHeader contact) {
        RtspResponse resp = new RtspResponse("SIP/2.0 " + code + " " + (reason != null ? reason : StatusCodes.reasonOf(code)));
        for (Header header : req.getHeaders()) {
            if (header.getName().matches("(?i)Via|From|To|Call-ID|CSeq")) {
                resp.getHeaders().add(new Header(header));
            }
        }
        EndPointHeader to = resp.getToHeader();
        if (code > 100 && to.getParameter("tag") == null) {
            to.setParameter("tag", newToken());
            resp.setHeader(to);
        }
        if (contact != null) {
            resp.setHeader(new Header("Contact", contact.toString()));
        }
        resp.setBody(null, null);
        return resp;
    }
}
