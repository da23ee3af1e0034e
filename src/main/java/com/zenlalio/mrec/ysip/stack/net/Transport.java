package com.zenlalio.mrec.ysip.stack.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

/**
 * The UDP transport of the SIP stack: a socket on a local port and a thread that hands each
 * received datagram to the listener. A receive error is reported once and ends the thread.
 */
public class Transport implements Runnable {

    public interface Listener {
        void onReceivedPacket(Transport transport, DatagramPacket packet);

        void onTransportError(Exception e);
    }

    private final DatagramSocket socket;
    private final Listener listener;

    /** @param port the local port, 0 for any free one */
    public Transport(int port, Listener listener) throws SocketException {
        this.socket = new DatagramSocket(port);
        this.listener = listener;
        Thread thread = new Thread(this, "YL-SipTransport");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void send(String text, String host, int port) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
    }

    public void close() {
        socket.close();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[65535];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    listener.onTransportError(e);
                }
                return;
            }
            listener.onReceivedPacket(this, packet);
        }
    }
}
