package com.zenlalio.mrec.ysip.stack.sip;

import com.zenlalio.mrec.ysip.stack.sip.message.RtspResponse;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/** A tiny SIP peer for the tests: a UDP socket on 127.0.0.1 that receives and sends raw messages. */
public class SipTestPeer {

    public final DatagramSocket socket;

    public SipTestPeer() throws IOException {
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        socket.setSoTimeout(3000);
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** @return the next message, or null when none arrives within timeoutMs */
    public RtspResponse receive(int timeoutMs) throws IOException {
        socket.setSoTimeout(timeoutMs);
        DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
        try {
            socket.receive(packet);
        } catch (SocketTimeoutException e) {
            return null;
        }
        return new RtspResponse(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
    }

    public void send(Object message, int port) throws IOException {
        byte[] data = message.toString().getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
    }
}
