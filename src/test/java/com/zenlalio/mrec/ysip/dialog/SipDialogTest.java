/*
 * Drives a real SipStack on a loopback port against a UDP test peer, checking incoming MESSAGE and
 * NOTIFY requests and outgoing MESSAGEs. The NewsDialog listener answers each incoming MESSAGE
 * with 200 and records every callback as a string in the shared events queue, so assertions read
 * callbacks in arrival order. Incoming requests are raw text built from one header template.
 * Outgoing ones go through sendNews, and the peer answers them with a chosen status.
 */
package com.zenlalio.mrec.ysip.dialog;

import com.zenlalio.mrec.ysip.stack.sip.SipTestPeer;
import com.zenlalio.mrec.ysip.stack.sip.address.RtspHeader;
import com.zenlalio.mrec.ysip.stack.sip.message.MessageFactory;
import com.zenlalio.mrec.ysip.stack.sip.message.RtspResponse;
import com.zenlalio.mrec.ysip.stack.sip.provider.MethodId;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipStack;
import com.zenlalio.mrec.ysip.stack.sip.transaction.ClientTransaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** MESSAGE and NOTIFY through the dialogs, wired to the stack as SipUserAgent wires them. */
@RunWith(RobolectricTestRunner.class)
public class SipDialogTest {

    /**
     * Callbacks run off the test thread, so a blocking queue hands their records over; a timed
     * poll turns a missing callback into null and a failed assertion.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

    @Test
    public void messagesAndNotifyThroughTheDialogs() throws Exception {
        // Port 0 lets the system pick a free port, read back with getPort so the peer knows where
        // to send.
        final SipStack stack = new SipStack("127.0.0.1", 0, null);
        SipTestPeer peer = new SipTestPeer();
        NewsDialog news = new NewsDialog(stack, "MESSAGE", new NewsDialogListener() {
            public void onNewsRequest(RtspResponse request) {
                stack.sendMessage(MessageFactory.createResponse(request, 200, "OK", null));
                events.add("request " + request.getBody());
            }
            public void onNewsTransactionFailure(ClientTransaction t, int code, String reason, RtspResponse r) { events.add("failure " + code); }
            public void onNewsTerminated(NewsDialog dialog) { events.add("terminated"); }
            public void onNewsFailure(NewsDialog dialog, int code, String reason, RtspResponse r) { events.add("answered " + code); }
        });
        // Each method name routes to its own listener; NOTIFY goes to a NotifierDialog with a null
        // listener, and the test checks only that it still answers 200.
        stack.addMethodListener(new MethodId("MESSAGE"), news);
        stack.addMethodListener(new MethodId("NOTIFY"), new NotifierDialog(stack, null));

        // head and rest wrap the branch suffix ("m" or "n"), so the two requests differ only in
        // method, branch and CSeq; the Via names port 9, where nothing listens.
        String head = " sip:dev@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:9;rport;branch=z9hG4bK";
        String rest = "\r\nFrom: <sip:server@127.0.0.1>;tag=1\r\nTo: <sip:dev@127.0.0.1>\r\nCall-ID: c1\r\n";
        peer.send("MESSAGE" + head + "m" + rest + "CSeq: 1 MESSAGE\r\nContent-Length: 6\r\n\r\n<Cmd/>", stack.getPort());
        assertEquals("request <Cmd/>", events.poll(3, TimeUnit.SECONDS));
        assertEquals("200 MESSAGE", answer(peer.receive(3000)));  // back through Via received/rport, not port 9
        peer.send("NOTIFY" + head + "n" + rest + "CSeq: 2 NOTIFY\r\nContent-Length: 0\r\n\r\n", stack.getPort());
        assertEquals("200 NOTIFY", answer(peer.receive(3000)));

        // The peer's 200 comes back as "answered 200" through onNewsFailure, while the later 403
        // comes through onNewsTransactionFailure; the test pins both routings.
        news.sendNews(newsTo(stack, peer));
        peer.send(MessageFactory.createResponse(peer.receive(3000), 200, null, null), stack.getPort());
        assertEquals("answered 200", events.poll(3, TimeUnit.SECONDS));
        news.sendNews(newsTo(stack, peer));
        peer.send(MessageFactory.createResponse(peer.receive(3000), 403, null, null), stack.getPort());
        assertEquals("failure 403", events.poll(3, TimeUnit.SECONDS));
        stack.getTransport().close();
        peer.socket.close();
    }

    /**
     * Addresses the MESSAGE to the peer's actual port, so the stack's send lands where
     * peer.receive reads.
     */
    private static RtspResponse newsTo(SipStack stack, SipTestPeer peer) {
        return MessageFactory.createMessageRequest(stack, new RtspHeader("<sip:server@127.0.0.1:" + peer.port() + ">"),
                new RtspHeader("<sip:dev@127.0.0.1>"), null, "Application/MANSCDP+xml", "<Notify/>");
    }

    /**
     * Reduces a response to its code and CSeq method, e.g. "200 MESSAGE", so one string checks
     * both which request was answered and how.
     */
    private static String answer(RtspResponse response) {
        return response.getStatusLine().getCode() + " " + response.getCSeqHeader().getMethod();
    }
}
