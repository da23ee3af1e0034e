/*
 * Exercises the SIP stack on a loopback port against a raw UDP peer, both created fresh in setUp
 * and closed in tearDown. It checks that requests and responses survive text round trips, that
 * Digest responses match fixed known answers, and how a client transaction behaves. When answered,
 * the transaction reports provisional and final responses; when not, it retransmits and then times
 * out. The recorder turns each transaction callback into a string in the events queue, read with
 * timed polls.
 */
package com.zenlalio.mrec.ysip.stack.sip;

import com.zenlalio.mrec.ysip.stack.sip.address.RtspHeader;
import com.zenlalio.mrec.ysip.stack.sip.authentication.DigestAuthentication;
import com.zenlalio.mrec.ysip.stack.sip.header.AuthorizationHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.ContactHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.ExpiresHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.ViaHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.WwwAuthenticateHeader;
import com.zenlalio.mrec.ysip.stack.sip.message.MessageFactory;
import com.zenlalio.mrec.ysip.stack.sip.message.RtspResponse;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipStack;
import com.zenlalio.mrec.ysip.stack.sip.transaction.ClientTransaction;
import com.zenlalio.mrec.ysip.stack.sip.transaction.TransactionListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SipStackTest {

    private SipStack stack;
    private SipTestPeer peer;
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Each callback adds "kind code", such as "success 200", or just "timeout", so assertions
     * compare exact strings in arrival order.
     */
    private final TransactionListener recorder = new TransactionListener() {
        public void onTransProvisionalResponse(ClientTransaction t, RtspResponse r) { events.add("provisional " + r.getStatusLine().getCode()); }
        public void onTransSuccessResponse(ClientTransaction t, RtspResponse r) { events.add("success " + r.getStatusLine().getCode()); }
        public void onTransFailureResponse(ClientTransaction t, RtspResponse r) { events.add("failure " + r.getStatusLine().getCode()); }
        public void onTransTimeout(ClientTransaction t) { events.add("timeout"); }
    };

    @Before
    public void setUp() throws Exception {
        stack = new SipStack("127.0.0.1", 0, null);
        peer = new SipTestPeer();
    }

    @After
    public void tearDown() {
        // Closing both sockets frees the ports and stops the stack's transport between tests.
        stack.getTransport().close();
        peer.socket.close();
    }

    private RtspResponse newMessage(String body) {
        return MessageFactory.createMessageRequest(stack, new RtspHeader("<sip:server@127.0.0.1:" + peer.port() + ">"),
                new RtspHeader("<sip:34020000001320000001@3402000000>"), null, "Application/MANSCDP+xml", body);
    }

    @Test
    public void messagesParseAndBuildRoundTrip() {
        RtspHeader me = new RtspHeader("sip:34020000001320000001@127.0.0.1:5070");
        RtspResponse register = MessageFactory.createRegisterRequest(stack, me, me, new RtspHeader("<sip:dev@127.0.0.1:5099>"), null, null);
        register.setExpiresHeader(new ExpiresHeader(3600));
        // Printing the parsed message must give the same text as the built one, so parsing and
        // building agree.
        RtspResponse parsed = new RtspResponse(register.toString());
        assertEquals(register.toString(), parsed.toString());
        assertEquals("REGISTER sip:127.0.0.1:5070 SIP/2.0", parsed.getRequestLine().toString());
        assertTrue(parsed.getViaHeader().getBranch().startsWith("z9hG4bK"));
        // the REGISTER retry after a challenge: next CSeq, new branch in the one Via
        parsed.setCSeqHeader(parsed.getCSeqHeader().incSequenceNumber());
        ViaHeader via = parsed.getViaHeader();
        via.setBranch("z9hG4bKretry");
        // The old Via is removed before the changed one goes back in, so the message keeps exactly
        // one Via, as the count below checks.
        parsed.removeViaHeader();
        parsed.addViaHeader(via);
        assertEquals("2 REGISTER", parsed.getHeader("CSeq").getValue());
        assertEquals(1, parsed.getHeaders().stream().filter(h -> h.getName().equals("Via")).count());
        // The transaction id text begins with the branch, so after a reparse the new branch must
        // lead it.
        assertEquals("z9hG4bKretry", new RtspResponse(parsed.toString()).getTransactionId().toString().split(" ")[0]);
        assertEquals(3600, parsed.getExpiresHeader().getDeltaSeconds());

        String body = "<Notify><CmdType>LocationInfo</CmdType><Name>位置</Name></Notify>";
        RtspResponse message = new RtspResponse(newMessage(body).toString());
        assertEquals(body, message.getBody());
        // Content-Length counts UTF-8 bytes, not chars: the two CJK characters take three bytes
        // each, so it exceeds body.length().
        assertEquals(String.valueOf(body.getBytes(java.nio.charset.StandardCharsets.UTF_8).length), message.getHeader("Content-Length").getValue());
        // With a null reason, createResponse fills in "OK" for 200, and it copies Call-ID and the
        // Via branch from the request and adds a To tag.
        RtspResponse ok = new RtspResponse(MessageFactory.createResponse(message, 200, null, null).toString());
        assertEquals("OK", ok.getStatusLine().getReason());
        assertEquals(message.getCallIdHeader().getCallId(), ok.getCallIdHeader().getCallId());
        assertEquals(message.getViaHeader().getBranch(), ok.getViaHeader().getBranch());
        assertTrue(ok.getToHeader().getParameter("tag") != null);

        // Two Contacts with different expires, plus Authentication-Info and WWW-Authenticate,
        // check that repeated and auth headers round-trip and can each be read.
        String text = "SIP/2.0 200 OK\r\nVia: SIP/2.0/UDP 127.0.0.1:5060;branch=z9hG4bK1\r\nCSeq: 2 REGISTER\r\n"
                + "Contact: <sip:a@127.0.0.1>;expires=60\r\nContact: <sip:a@10.0.0.1>;expires=120\r\n"
                + "Authentication-Info: nextnonce=\"n2\", qop=auth\r\nWWW-Authenticate: Digest realm=\"3402000000\", nonce=\"n1\", qop=\"auth\"\r\n"
                + "Content-Length: 0\r\n\r\n";
        RtspResponse response = new RtspResponse(text);
        assertEquals(text, response.toString());
        assertEquals(120, new ContactHeader(response.getContacts().getHeaders().get(1)).getExpires());
        assertEquals("n2", response.getAuthenticationInfoHeader().getNextNonce());
        assertEquals("3402000000", response.getWwwAuthenticateHeader().getRealm());
        assertEquals("auth", response.getWwwAuthenticateHeader().getQopOptions());
    }

    @Test
    public void digestAuthenticationMatchesRfcExamples() {
        AuthorizationHeader rfc2617 = new AuthorizationHeader("Digest username=\"Mufasa\", realm=\"testrealm@host.com\", "
                + "nonce=\"dcd98b7102dd2f0e8b11d0f600bfb0c093\", uri=\"/dir/index.html\", qop=auth, nc=00000001, cnonce=\"0a4f113b\"");
        // Recomputes the response from the fields of a given Authorization header plus the
        // password, compared with a fixed known answer.
        assertEquals("6629fae49393a05397450978507c4ef1", new DigestAuthentication("GET", rfc2617, null, "Circle Of Life").getResponse());

        WwwAuthenticateHeader challenge = new RtspResponse("SIP/2.0 401 Unauthorized\r\nWWW-Authenticate: Digest realm=\"testrealm@host.com\", "
                + "nonce=\"dcd98b7102dd2f0e8b11d0f600bfb0c093\", opaque=\"5ccc069c403ebaf9f0171e9517f40e41\"\r\n\r\n").getWwwAuthenticateHeader();
        // With qop null the response follows the scheme without qop, and opaque is copied from the
        // challenge into the header.
        AuthorizationHeader rfc2069 = new DigestAuthentication("GET", "/dir/index.html", challenge, null, null, "Mufasa", "CircleOfLife")
                .getAuthorizationHeader();
        assertEquals("1949323746fe6a43ef61f9606e7febea", rfc2069.getParameter("response"));
        assertEquals("5ccc069c403ebaf9f0171e9517f40e41", rfc2069.getParameter("opaque"));

        AuthorizationHeader withQop = new DigestAuthentication("REGISTER", "sip:127.0.0.1", challenge, "auth", null, "Mufasa", "pw")
                .getAuthorizationHeader();
        // The header built for qop=auth must verify when its response is recomputed from the
        // header itself, whatever cnonce it carries.
        assertEquals(withQop.getParameter("response"), new DigestAuthentication("REGISTER", withQop, null, "pw").getResponse());
    }

    @Test
    public void clientTransactionGetsItsAnswer() throws Exception {
        new ClientTransaction(stack, newMessage("hello"), recorder).request();
        RtspResponse request = peer.receive(3000);
        assertEquals("hello", request.getBody());
        peer.send(MessageFactory.createResponse(request, 100, null, null), stack.getPort());
        peer.send(MessageFactory.createResponse(request, 200, null, null), stack.getPort());
        assertEquals("provisional 100", events.poll(3, TimeUnit.SECONDS));
        assertEquals("success 200", events.poll(3, TimeUnit.SECONDS));
        // After the final answer the transaction must not resend, so a further receive within a
        // second gets nothing.
        assertNull("no retransmission after the answer", peer.receive(1000));
    }

    @Test
    public void clientTransactionRetransmitsThenTimesOut() throws Exception {
        RtspResponse request = newMessage("hello");
        // The 1800 ms limit leaves room for exactly three sends, each with the original branch,
        // then a timeout and silence.
        new ClientTransaction(stack, request, recorder, 1800).request();
        for (int i = 0; i < 3; i++) { // at 0, T1 and 3*T1
            assertEquals(request.getViaHeader().getBranch(), peer.receive(3000).getViaHeader().getBranch());
        }
        assertEquals("timeout", events.poll(3, TimeUnit.SECONDS));
        assertNull(peer.receive(1000));
    }
}
