// Stand-in for the cluster (dispatch) server behind comm/service/cluster/ClusterService2, on
// 127.0.0.1. A JDK HttpServer answers the SOAP login (POST /service.php, GetResult with nSvrType 2
// and a <Login name password/> parameter) with the unit's tree of areas and users and the address
// of its WebSocket server; a wrong name or password gets a non-zero ret status and no tree. The
// WebSocket server (Java-WebSocket) takes a client's registration of the devices it watches
// (<msg msgid="59"><points><dev sid devid devtype/>...) and answers it with each device's kept state
// (online, GPS, battery, calling, recording), then sends every state a test pushes as a <pv>
// element to the clients watching that device. Tree and state are kept in memory.
package com.zenlalio.mrec.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenlalio.mrec.comm.service.cluster.UserTree;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.xml.parsers.DocumentBuilderFactory;

public class StubClusterServer {
    static class Dev {
        String id, areaId, name, devid, sn;
        int subtype;
        final Map<UserTree.TYPE, String> states = new LinkedHashMap<>(); // the last <pv> of each kind
    }

    private final String user, password;
    private final HttpServer http;
    private final WebSocketServer ws;
    private final CountDownLatch wsStarted = new CountDownLatch(1);
    private final List<String> areas = new ArrayList<>(); // <area> elements
    private final Map<String, Dev> devs = new LinkedHashMap<>(); // by devid
    private final Map<WebSocket, Set<String>> watched = new ConcurrentHashMap<>();

    public StubClusterServer(String user, String password) throws IOException, InterruptedException {
        this.user = user;
        this.password = password;
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onStart() {
                wsStarted.countDown();
            }

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                watched.put(conn, new HashSet<>());
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                watched.remove(conn);
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                register(conn, message);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }
        };
        ws.start();
        wsStarted.await();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/service.php", this::login);
        http.start();
    }

    /** The SOAP port: the app host's port that getDevParams hands out. */
    public int getPort() {
        return http.getAddress().getPort();
    }

    public void close() throws IOException, InterruptedException {
        http.stop(0);
        ws.stop();
    }

    public synchronized void addArea(String id, String parentId, String name) {
        areas.add("<area name=\"" + attr(name) + "\" id=\"" + id + "\" pid=\"" + parentId + "\"/>");
    }

    public synchronized void addUser(String id, String areaId, String name, String devid, String sn, int subtype) {
        Dev d = new Dev();
        d.id = id;
        d.areaId = areaId;
        d.name = name;
        d.devid = devid;
        d.sn = sn;
        d.subtype = subtype;
        devs.put(devid, d);
    }

    /** A device's new state (online "1"/"0", battery percent, calling/recording "1"/"0"), or an SOS or drop call. */
    public void push(String devid, UserTree.TYPE type, String value) {
        send(devid, type, " value=\"" + attr(value) + "\"");
    }

    public void pushGps(String devid, String lat, String lng) {
        send(devid, UserTree.TYPE.BS_GPS, " lat=\"" + attr(lat) + "\" lng=\"" + attr(lng) + "\"");
    }

    /** Whether a client has registered to watch this device. */
    public synchronized boolean isWatched(String devid) {
        for (Set<String> ids : watched.values()) {
            if (ids.contains(devid)) return true;
        }
        return false;
    }

    private synchronized void send(String devid, UserTree.TYPE type, String attrs) {
        Dev d = devs.get(devid);
        String pv = "<pv devid=\"" + d.devid + "\" sid=\"" + d.areaId + "\" devtype=\"1\" sn=\"" + attr(d.sn)
                + "\" bstype=\"" + type.ordinal() + "\"" + attrs + "/>";
        if (type != UserTree.TYPE.BS_SOS && type != UserTree.TYPE.BS_DROPCALL) {
            d.states.put(type, pv);
        }
        for (Map.Entry<WebSocket, Set<String>> e : watched.entrySet()) {
            if (e.getValue().contains(devid) && e.getKey().isOpen()) {
                e.getKey().send(pv);
            }
        }
    }

    /** <msg msgid="59"><points><dev devid=.../></points></msg>: watch those devices; their kept state goes back. */
    private synchronized void register(WebSocket conn, String message) {
        try {
            Element msg = parse(message.getBytes(StandardCharsets.UTF_8)).getDocumentElement();
            if (!"59".equals(msg.getAttribute("msgid"))) return;
            NodeList list = msg.getElementsByTagName("dev");
            for (int i = 0; i < list.getLength(); i++) {
                Dev d = devs.get(((Element) list.item(i)).getAttribute("devid"));
                if (d == null) continue;
                watched.get(conn).add(d.devid);
                for (String pv : d.states.values()) {
                    conn.send(pv);
                }
            }
        } catch (Exception e) {
            // not XML: nothing to register
        }
    }

    private void login(HttpExchange ex) throws IOException {
        String tree;
        try {
            Document request = parse(ex.getRequestBody().readAllBytes());
            Element login = parse(text(request, "param").getBytes(StandardCharsets.UTF_8)).getDocumentElement();
            boolean ok = "2".equals(text(request, "nSvrType")) && "Login".equals(login.getTagName())
                    && user.equals(login.getAttribute("name")) && password.equals(login.getAttribute("password"));
            tree = ok ? tree() : "<root><ret status=\"1\"/></root>";
        } catch (Exception e) {
            tree = "<root><ret status=\"2\"/></root>";
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body><ns1:GetResultResponse xmlns:ns1="
                + "\"urn:cluster\"><return>" + attr(tree) + "</return></ns1:GetResultResponse></SOAP-ENV:Body>"
                + "</SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** The unit's tree; each user's attributes in the order UserTreeParser reads them. */
    private synchronized String tree() {
        StringBuilder xml = new StringBuilder("<root><ret status=\"0\"/><stwebsvr url=\"ws://127.0.0.1:")
                .append(ws.getPort()).append("/\"/><power value=\"1\"/><arealist>");
        for (String area : areas) {
            xml.append(area);
        }
        xml.append("</arealist><userlist>");
        for (Dev d : devs.values()) {
            xml.append("<user name=\"").append(attr(d.name)).append("\" id=\"").append(d.id).append("\" pid=\"")
                    .append(d.areaId).append("\" ip=\"127.0.0.1\" port=\"").append(ws.getPort()).append("\" sid=\"")
                    .append(d.areaId).append("\" devpoint=\"1\" devid=\"").append(d.devid).append("\" sn=\"")
                    .append(attr(d.sn)).append("\" devtype=\"1\" subtype=\"").append(d.subtype).append("\"/>");
        }
        return xml.append("</userlist></root>").toString();
    }

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static String text(Document doc, String localName) {
        return doc.getElementsByTagNameNS("*", localName).item(0).getTextContent();
    }

    private static String attr(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
