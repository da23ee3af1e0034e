// Stand-in for the body camera the assistant reaches over the camera's Wi-Fi: the UDP JSON control
// channel UdpManager speaks, on 127.0.0.1 (LocalParam.mZfyServerIP/mZfyUdpPort), and the camera's
// files over FTP (StubFtpServer with the download presenter's "ftp"/"ftp" login, mZfyFtpPort). It
// holds one parameter set: the handshake ({"Type":"0","Value":"1"}) is answered with its device
// type and then the set; a set sent back (Type "2") is kept and answered with its result; the
// heartbeat and the time query (Type "1", the phone's time as Value) with the camera's time. Port
// 0 picks free ports.
package com.zenlalio.mrec.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;

public class StubBodyCamera {
    private final DatagramSocket socket;
    private final StubFtpServer ftp;
    private final int devType;
    private JsonObject params;
    private long clockOffset = 0;
    private boolean connected = false;

    public StubBodyCamera(String params, int devType, File files) throws Exception {
        this.params = JsonParser.parseString(params).getAsJsonObject();
        this.devType = devType;
        ftp = new StubFtpServer(files, "ftp", "ftp", 0);
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        new Thread(this::serve, "stub-camera").start();
    }

    public int getUdpPort() {
        return socket.getLocalPort();
    }

    public int getFtpPort() {
        return ftp.getPort();
    }

    public synchronized JsonObject getParams() {
        return params;
    }

    /** Between a phone's handshake and its goodbye. */
    public synchronized boolean isConnected() {
        return connected;
    }

    public void stop() {
        socket.close();
        ftp.stop();
    }

    private void serve() {
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                answer(new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8), packet.getSocketAddress());
            } catch (IOException | RuntimeException e) {
                // closed, or a datagram that is no JSON message
            }
        }
    }

    private synchronized void answer(String text, SocketAddress phone) throws IOException {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        JsonObject reply = new JsonObject();
        switch (message.get("Type").getAsString()) {
            case "0":
                connected = "1".equals(message.get("Value").getAsString());
                if (connected) {
                    reply.addProperty("Type", 0);
                    reply.addProperty("Value", 1);
                    reply.addProperty("Result", 0);
                    reply.addProperty("DevType", devType);
                    send(reply, phone);
                    send(params, phone);
                }
                break;
            case "1":
                if (message.has("Value")) {
                    clockOffset = message.get("Value").getAsLong() - System.currentTimeMillis();
                }
                reply.addProperty("Type", 1);
                reply.addProperty("Result", 0);
                reply.addProperty("Value", System.currentTimeMillis() + clockOffset);
                send(reply, phone);
                break;
            case "2":
                params = message;
                reply.addProperty("Type", 2);
                reply.addProperty("Result", 0);
                send(reply, phone);
                break;
        }
    }

    private void send(JsonObject message, SocketAddress phone) throws IOException {
        byte[] bytes = message.toString().getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(bytes, bytes.length, phone));
    }
}
