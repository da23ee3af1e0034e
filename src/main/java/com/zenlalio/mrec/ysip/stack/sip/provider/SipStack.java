package com.zenlalio.mrec.ysip.stack.sip.provider;

import com.zenlalio.mrec.ysip.stack.net.Transport;
import com.zenlalio.mrec.ysip.stack.sip.address.SipURL;
import com.zenlalio.mrec.ysip.stack.sip.header.ViaHeader;
import com.zenlalio.mrec.ysip.stack.sip.message.RtspResponse;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Random;

/**
 * The SIP provider: sends messages over UDP and hands each received one to the listener of its
 * transaction, else to the listener of its request method, else to the stack listener.
 * Requests go to the outbound proxy when there is one, else to their request URI; responses go
 * back to the top Via (its received/rport when set).
 */
public class SipStack implements Transport.Listener {

    public interface ErrorListener {
        void onTransportError(Exception e);
    }

    private static final Random random = new Random();

    private final String host;
    private final SipURL outboundProxy;
    private final Transport transport;
    private final Hashtable<Identifier, SipStackListener> listeners = new Hashtable<>();
    private SipStackListener stackListener;
    private ErrorListener errorListener;

    /**
     * @param host          the local address written in Via headers
     * @param port          the local UDP port, 0 for any free one
     * @param outboundProxy where all requests go (the SIP server), or null
     */
    public SipStack(String host, int port, SipURL outboundProxy) throws SocketException {
        this.host = host;
        this.outboundProxy = outboundProxy;
        this.transport = new Transport(port, this);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return transport.getPort();
    }

    public Transport getTransport() {
        return transport;
    }

    public static String newBranch() {
        return "z9hG4bK" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    public void addMethodListener(Identifier id, SipStackListener listener) {
        listeners.put(id, listener);
    }

    public void removeMethodListener(Identifier id) {
        listeners.remove(id);
    }

    public void setStackListener(SipStackListener listener) {
        stackListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void sendMessage(RtspResponse message) {
        try {
            if (message.isRequest()) {
                SipURL target = outboundProxy != null ? outboundProxy : message.getRequestLine().getUri();
                transport.send(message.toString(), target.getHost(), target.getPort());
            } else {
                ViaHeader via = message.getViaHeader();
                String received = via.getParameter("received");
                String rport = via.getParameter("rport");
                transport.send(message.toString(), received != null ? received : via.getHost(),
                        rport != null && !rport.isEmpty() ? Integer.parseInt(rport) : via.getPort());
            }
        } catch (IOException e) {
            onTransportError(e);
        }
    }

    @Override
    public void onReceivedPacket(Transport transport, DatagramPacket packet) {
        RtspResponse message;
        Identifier transactionId;
        try {
            message = new RtspResponse(new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8));
            if (message.isRequest()) {
                ViaHeader via = message.getViaHeader();
                via.setParameter("received", packet.getAddress().getHostAddress());
                if (via.getParameter("rport") != null) {
                    via.setParameter("rport", String.valueOf(packet.getPort()));
                }
                message.removeViaHeader();
                message.addViaHeader(via);
            }
            transactionId = message.getTransactionId();
        } catch (RuntimeException e) {
            return; // not a SIP message (e.g. a keep-alive CRLF)
        }
        SipStackListener listener = listeners.get(transactionId);
        if (listener == null && message.isRequest()) {
            listener = listeners.get(new MethodId(message.getMethod()));
        }
        if (listener == null) {
            listener = stackListener;
        }
        if (listener != null) {
            listener.onReceivedMessage(this, message);
        }
    }

    @Override
    public void onTransportError(Exception e) {
        if (errorListener != null) {
            errorListener.onTransportError(e);
        }
    }
}
