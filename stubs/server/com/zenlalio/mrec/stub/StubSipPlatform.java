// Stand-in for the SIP side of the platform (the server at SipLocalParam.mServerIP:mServerPort,
// filled from getDevParams' sip_host/sip_port): plain SIP over UDP on 127.0.0.1. A registrar with
// an MD5 digest challenge (realm REALM, one user and password; wrong credentials get 403); it
// takes the device's MESSAGEs (command replies, status, location, keepalive), sends it command
// MESSAGEs, calls it (INVITE, ACK, BYE) and answers its calls at once. What it sees goes to a
// queue of events ("REGISTER 200", "MESSAGE <body>", "INVITE <sdp>", "180 INVITE", "200 INVITE",
// "ACK", "BYE", "CANCEL", ...) that tests wait on with await().
package com.zenlalio.mrec.stub;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubSipPlatform implements Runnable, Closeable {
    public static final String REALM = "mrec.stub";

    private final DatagramSocket socket;
    private final String user, password;
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final Map<String, String> answered = new HashMap<>(); // branch+method -> last response
    private final Random random = new Random();
    private final String nonce = token();
    private volatile int expires = 3600;
    private volatile SocketAddress device;
    // the current call: Call-ID, our From/To value with tag, theirs, our last CSeq
    private String callId, local, remote, inviteBranch;
    private int cseq;

    public StubSipPlatform(String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this, "StubSipPlatform");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** The Expires the registrar grants from now on. */
    public void setExpires(int seconds) {
        expires = seconds;
    }

    /** Waits for the next event starting with prefix, dropping the others; null after the timeout. */
    public String await(String prefix, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        for (String e; (e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (e.startsWith(prefix)) {
                return e;
            }
        }
        return null;
    }

    /** Sends the registered device a command MESSAGE. */
    public void sendMessage(String xml) throws IOException {
        send(request("MESSAGE", token(), "<sip:platform@" + REALM + ">;tag=" + token(), "<sip:" + user + "@" + REALM + ">",
                token(), 1, "Content-Type: Application/MANSCDP+xml\r\n", xml));
    }

    /** Calls the registered device from caller, offering audio and, when video, video it may send. */
    public synchronized void call(String caller, boolean video) throws IOException {
        callId = token();
        local = "<sip:" + caller + "@" + REALM + ">;tag=" + token();
        remote = "<sip:" + user + "@" + REALM + ">";
        cseq = 1;
        inviteBranch = token();
        send(request("INVITE", inviteBranch, local, remote, callId, cseq, "Contact: <sip:" + caller + "@127.0.0.1:"
                + getPort() + ">\r\nContent-Type: application/sdp\r\n", sdp(video)));
    }

    /** Ends the current call with a BYE, or a CANCEL while it has not been answered. */
    public synchronized void hangUp() throws IOException {
        if (remote.contains("tag=")) {
            send(request("BYE", token(), local, remote, callId, ++cseq, "", null));
        } else {
            send(request("CANCEL", inviteBranch, local, remote, callId, cseq, "", null));
        }
    }

    @Override
    public void close() {
        socket.close();
    }

    @Override
    public void run() {
        byte[] buf = new byte[65535];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                handle(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8), p.getSocketAddress());
            } catch (IOException e) {
                return;
            }
        }
    }

    private synchronized void handle(String text, SocketAddress from) throws IOException {
        String first = text.substring(0, text.indexOf("\r\n"));
        String body = text.substring(text.indexOf("\r\n\r\n") + 4);
        String method = header(text, "CSeq").split(" ")[1];
        if (first.startsWith("SIP/2.0")) { // a response to our MESSAGE, INVITE, BYE or CANCEL
            int code = Integer.parseInt(first.split(" ")[1]);
            if (method.equals("INVITE") && code >= 200) {
                remote = header(text, "To");
                if (code < 300) {
                    send(request("ACK", token(), local, remote, callId, cseq, "", null));
                }
            }
            events.add(code + " " + method + (body.isEmpty() ? "" : " " + body));
            return;
        }
        String key = param(header(text, "Via"), "branch") + method;
        if (answered.containsKey(key)) { // a retransmission
            if (answered.get(key) != null) {
                reply(answered.get(key));
            }
            return;
        }
        answered.put(key, null);
        switch (method) {
            case "REGISTER":
                String auth = header(text, "Authorization");
                if (auth == null) {
                    respond(key, text, 401, "Unauthorized", "WWW-Authenticate: Digest realm=\"" + REALM
                            + "\", nonce=\"" + nonce + "\", qop=\"auth\", algorithm=MD5\r\n", null);
                } else if (user.equals(param(auth, "username")) && digest(auth, "REGISTER").equals(param(auth, "response"))) {
                    // The device address is the UDP source of this REGISTER, not its Contact, and
                    // the granted Expires is always the set value, so a REGISTER with Expires 0
                    // still binds here, where a SIP registrar would remove the binding.
                    device = from;
                    respond(key, text, 200, "OK", "Expires: " + expires + "\r\n", null);
                    events.add("REGISTER 200 " + header(text, "Expires"));
                } else {
                    respond(key, text, 403, "Forbidden", "", null);
                    events.add("REGISTER 403");
                }
                break;
            case "INVITE": // the device calls: answer with our media address
                callId = header(text, "Call-ID");
                remote = header(text, "From");
                local = header(text, "To") + ";tag=" + token();
                cseq = 0;
                events.add("INVITE " + body);
                respond(null, text, 180, "Ringing", "", null);
                respond(key, text, 200, "OK", "Contact: <sip:platform@127.0.0.1:" + getPort()
                        + ">\r\nContent-Type: application/sdp\r\n", sdp(body.contains("m=video")));
                break;
            case "CANCEL":
                respond(key, text, 200, "OK", "", null);
                // The 487 for the INVITE goes out even after its 200 was sent, whereas in SIP a
                // CANCEL arriving after the final response leaves the INVITE answered.
                respond(null, text.replace(" CANCEL\r\n", " INVITE\r\n"), 487, "Request Terminated", "", null);
                events.add("CANCEL");
                break;
            case "ACK":
                events.add("ACK");
                break;
            default: // MESSAGE, BYE
                respond(key, text, 200, "OK", "", null);
                events.add(method + (body.isEmpty() ? "" : " " + body));
        }
    }

    private void respond(String key, String req, int code, String reason, String extra, String body) throws IOException {
        StringBuilder sb = new StringBuilder("SIP/2.0 " + code + " " + reason + "\r\n");
        for (String name : new String[]{"Via", "From", "To", "Call-ID", "CSeq"}) {
            String value = header(req, name);
            if (name.equals("To") && code > 100 && !value.contains("tag=")) {
                value = value.equals(remoteOf(req)) ? local : value + ";tag=" + token();
            }
            sb.append(name).append(": ").append(value).append("\r\n");
        }
        String text = message(sb.toString() + extra, body);
        if (key != null) {
            answered.put(key, text);
        }
        reply(text);
    }

    /** The To of a request of the device's current call, which our answers tag with ours. */
    private String remoteOf(String req) {
        return header(req, "Call-ID").equals(callId) && local != null ? local.replaceFirst(";tag=.*", "") : null;
    }

    /**
     * Responses go to the host and port written in the top Via, ignoring any received or rport
     * parameter that a SIP element would use over UDP.
     */
    private void reply(String text) throws IOException {
        Matcher via = Pattern.compile("SIP/2.0/UDP ([^:;\\s]+):(\\d+)").matcher(header(text, "Via"));
        via.find();
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(via.group(1)), Integer.parseInt(via.group(2))));
    }

    /**
     * Each request is sent once to where the last REGISTER came from, without the UDP
     * retransmissions SIP timers call for, so a lost datagram is not resent.
     */
    private void send(String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, device));
    }

    /**
     * ACK, BYE and CANCEL in a call also use sip:user@REALM as Request-URI, where a SIP dialog
     * would target the Contact the device gave.
     */
    private String request(String method, String branch, String from, String to, String callId, int cseq, String extra, String body) {
        return message(method + " sip:" + user + "@" + REALM + " SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + getPort()
                + ";branch=z9hG4bK" + branch + "\r\nMax-Forwards: 70\r\nFrom: " + from + "\r\nTo: " + to
                + "\r\nCall-ID: " + callId + "\r\nCSeq: " + cseq + " " + method + "\r\n" + extra, body);
    }

    private static String message(String head, String body) {
        int length = body == null ? 0 : body.getBytes(StandardCharsets.UTF_8).length;
        return head + "Content-Length: " + length + "\r\n\r\n" + (body == null ? "" : body);
    }

    private String sdp(boolean video) {
        return "v=0\r\no=platform 0 0 IN IP4 127.0.0.1\r\ns=Play\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                + "m=audio " + (getPort() + 2) + " TCP/RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\na=sendrecv\r\n"
                + (video ? "m=video " + (getPort() + 2) + " TCP/RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=recvonly\r\n" : "");
    }

    /**
     * Only the response value is checked: nonce and nc are taken from the request as sent, so a
     * nonce this registrar never issued, or a reused one, also passes.
     */
    private String digest(String auth, String method) {
        String ha1 = md5(user + ":" + REALM + ":" + password);
        String ha2 = md5(method + ":" + param(auth, "uri"));
        return md5(ha1 + ":" + param(auth, "nonce") + ":" + param(auth, "nc") + ":" + param(auth, "cnonce")
                + ":" + param(auth, "qop") + ":" + ha2);
    }

    private static String header(String text, String name) {
        Matcher m = Pattern.compile("(?im)^" + name + "\\s*:\\s*(.*?)\\r?$").matcher(text.split("\r\n\r\n", 2)[0]);
        return m.find() ? m.group(1) : null;
    }

    private static String param(String value, String name) {
        Matcher m = Pattern.compile("(?i)[\\s,;]" + name + "\\s*=\\s*(?:\"([^\"]*)\"|([^\\s,;]*))").matcher(value);
        return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2);
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String token() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }
}
