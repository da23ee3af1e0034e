// Stand-in for the platform HTTP server behind ServerApi (`http://<serverHost>?r=mobile/<action>&...`):
// a JDK HttpServer on 127.0.0.1 keeping users and passwords, tokens, units (groups) and their
// members, join requests, registered devices, avatars, bound QQ/WeChat ids and the cloud media (the FTP
// home). It answers `{"code":"0","errMsg":"","data":...}` with the error codes ServerApi knows.
// getDevParams hands out the FTP, web, SIP, app and RTMP servers on 127.0.0.1 at the ports given.
package com.zenlalio.mrec.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenlalio.mrec.comm.ServerApi;
import com.zenlalio.mrec.utils.Md5Util2;
import com.zenlalio.mrec.utils.string.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StubPlatformServer {
    static class User {
        String id, mobile, pwd, roleType, groupNo = "", groupId, applyStatus, remark = "";
        String avatar = "", name;
    }

    static class Group {
        String id, name, number, parentId;
    }

    private final HttpServer server;
    private final File mediaRoot;
    private final String ftpUser, ftpPassword;
    private final int ftpPort, webPort, sipPort, appPort, rtmpPort;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<Group> groups = new ArrayList<>();
    private final Set<String> devices = new HashSet<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final Map<String, String> thirdIds = new HashMap<>(); // "<mode>:<QQ or WeChat id>" -> mobile
    private final Map<String, String> unbound = new HashMap<>(); // mode -> the id last refused with 1011017
    private int nextId = 2; // id "1" is the platform root that units hang from

    public StubPlatformServer(int port, File mediaRoot, String ftpUser, String ftpPassword,
                              int ftpPort, int webPort, int sipPort, int appPort, int rtmpPort) throws IOException {
        this.mediaRoot = mediaRoot;
        this.ftpUser = ftpUser;
        this.ftpPassword = ftpPassword;
        this.ftpPort = ftpPort;
        this.webPort = webPort;
        this.sipPort = sipPort;
        this.appPort = appPort;
        this.rtmpPort = rtmpPort;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getHost() {
        return "127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String path = ex.getRequestURI().getPath();
        byte[] out;
        if (path.startsWith("/avatar/") && avatars.containsKey(path)) {
            out = avatars.get(path);
        } else {
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            String action = String.valueOf(q.get("r")).replace("mobile/", "");
            Object[] reply;
            try {
                reply = answer(action, q, body, type);
            } catch (NullPointerException | IndexOutOfBoundsException | NumberFormatException e) {
                reply = error("1000008"); // a parameter missing or malformed
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("code", reply[0]);
            json.put("errMsg", reply[1]);
            json.put("data", reply[2]);
            out = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object[] answer(String action, Map<String, String> q, byte[] body, String type) {
        switch (action) {
            case "register": return register(q);
            case "login": return login(q);
            case "forgetPwd": return forgetPwd(q);
            case "Checkmobile": {
                User u = users.get(q.get("mobileNo"));
                return ok(u == null ? null : map("roleType", u.roleType));
            }
        }
        User me = users.get(tokens.get(q.get("token")));
        if (me == null) {
            return error("1000002");
        }
        Group unit = findGroup(me.groupNo);
        boolean admin = "1".equals(me.roleType) && unit != null;
        switch (action) {
            case "changePwd":
                if (!me.pwd.equals(q.get("old_password"))) return error("1001003");
                if (me.pwd.equals(q.get("new_password"))) return error("1001008");
                if (!q.get("new_password").equals(q.get("confirm_password"))) return error("1000008");
                me.pwd = q.get("new_password");
                return ok(null);
            case "changeProfile": {
                if ("1".equals(q.get("mode"))) { // the name
                    me.name = q.get("new_name");
                    return ok(null);
                }
                me.avatar = "/avatar/" + me.mobile + "/" + q.get("new_name");
                avatars.put(me.avatar, filePart(body, type));
                return ok(map("data", map("fileName", "http://" + getHost() + me.avatar)));
            }
            case "DelUser":
                users.remove(me.mobile);
                tokens.values().removeAll(Arrays.asList(me.mobile));
                return ok(null);
            case "devReg":
                return devices.add(q.get("pn")) ? ok(null) : error("1001005");
            case "getDevParams": {
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("ftp_host", "127.0.0.1"); p.put("ftp_port", ftpPort);
                p.put("ftp_user", ftpUser); p.put("ftp_password", ftpPassword);
                p.put("rtmp_host", "127.0.0.1"); p.put("rtmp_port", rtmpPort);
                p.put("sip_host", "127.0.0.1"); p.put("sip_port", sipPort);
                p.put("app_host", "127.0.0.1"); p.put("app_port", appPort);
                p.put("app_user", me.mobile); p.put("app_pwd", me.mobile);
                p.put("web_host", "127.0.0.1"); p.put("web_port", webPort);
                return ok(p);
            }
            case "getgroups": {
                List<Object> rows = new ArrayList<>();
                for (Group g : groups) {
                    if (unit != null && unitOf(g) == unit) {
                        rows.add(map("id", g.id, "name", g.name, "number", g.number, "parent_id", g.parentId));
                    }
                }
                return page(rows, q);
            }
            case "getusers": {
                List<Object> rows = new ArrayList<>();
                for (User u : users.values()) {
                    if (unit != null && u.groupNo.equals(unit.number) && "2".equals(u.applyStatus)) {
                        rows.add(map("id", u.id, "full_name", u.name, "user_mobile", u.mobile,
                                "user_avatar", u.avatar.isEmpty() ? "" : "http://" + getHost() + u.avatar,
                                "group_id", u.groupId, "role_type", u.roleType));
                    }
                }
                return page(rows, q);
            }
            case "getApplyGroup": {
                List<Object> rows = new ArrayList<>();
                for (User u : users.values()) {
                    if (admin && u.groupNo.equals(unit.number) && "1".equals(u.applyStatus)) {
                        rows.add(map("user_mobile", u.mobile, "remark", u.remark));
                    }
                }
                return ok(map("data", rows));
            }
            case "delusermedia": {
                List<String> kept = new ArrayList<>();
                String own = "/" + me.groupNo + "/" + me.mobile + "/";
                for (String p : new Gson().fromJson(q.get("paths"), String[].class)) {
                    if (!p.startsWith(own) || p.contains("..") || !new File(mediaRoot, p).delete()) {
                        kept.add(p);
                    }
                }
                return ok(map("data", kept.isEmpty() ? null : map("paths", kept)));
            }
        }
        // the calls below change the caller's unit: admins only
        if (!admin) {
            return error("1000008");
        }
        User member = users.get(q.get("mobileNo"));
        Group group = findGroup(q.get("groupNo"));
        if (group == null && action.equals("DelGroupUser")) { // the app's manager screen sends the group id
            group = groupById(q.get("groupNo"));
        }
        switch (action) {
            case "ApproveGroup":
                if (member == null || !member.groupNo.equals(unit.number) || !"1".equals(member.applyStatus)) {
                    return error("1001011");
                }
                member.applyStatus = q.get("status");
                return ok(map("data", "2".equals(member.applyStatus) ? map("uid", member.id) : null));
            case "AddGroup": {
                Group g = addGroup(q.get("groupName"), unit.id);
                return ok(map("data", map("id", g.id, "groupNo", g.number)));
            }
        }
        if (group == null || unitOf(group) != unit) {
            return error("1000008");
        }
        switch (action) {
            case "DelGroup":
                if (group == unit) return error("1000008");
                for (Group g : groups) if (group.id.equals(g.parentId)) g.parentId = group.parentId;
                for (User u : users.values()) if (group.id.equals(u.groupId)) u.groupId = group.parentId;
                groups.remove(group);
                return ok(null);
            case "modusergroup":
            case "DelGroupUser":
                if (member == null || !member.groupNo.equals(unit.number)) return error("1001011");
                if (action.equals("modusergroup")) {
                    member.groupId = group.id;
                } else if (group == unit) { // taken out of the unit itself
                    member.groupNo = "";
                    member.applyStatus = "0";
                } else {
                    member.groupId = group.parentId;
                }
                return ok(null);
        }
        return error("1000008");
    }

    private Object[] register(Map<String, String> q) {
        String mobile = q.get("mobileNo");
        String roleType = q.containsKey("roleType") ? q.get("roleType") : "3";
        Group unit = findGroup(q.get("groupNo"));
        if (users.containsKey(mobile)) {
            return error("1001005");
        }
        if (mobile == null || q.get("pwd") == null || roleType.equals("2") && (unit == null || !"1".equals(unit.parentId))) {
            return error("1000008");
        }
        User u = new User();
        u.id = "" + nextId++;
        u.mobile = u.name = mobile;
        u.pwd = q.get("pwd");
        u.roleType = roleType;
        u.applyStatus = "0";
        if (roleType.equals("1")) { // creates a unit of its own
            unit = addGroup(q.containsKey("remark") ? q.get("remark") : mobile, "1");
            u.applyStatus = "2";
        } else if (roleType.equals("2")) { // applies to join a unit
            u.applyStatus = "1";
            u.remark = q.containsKey("remark") ? q.get("remark") : "";
        }
        if (unit != null && !roleType.equals("3")) {
            u.groupNo = unit.number;
            u.groupId = unit.id;
        }
        users.put(mobile, u);
        return ok(map("data", map("groupNo", u.groupNo)));
    }

    private Object[] login(Map<String, String> q) {
        String mode = q.get("mode");
        if (!"1".equals(mode) && !"4".equals(mode)) {
            return thirdPartyLogin(mode, q.get("third_id"));
        }
        User u = users.get(q.get("mobileNo"));
        if (u == null) {
            return error("1001007");
        }
        if (mode.equals("1") ? !u.pwd.equals(q.get("pwd"))
                : !Md5Util2.md5Hex(u.mobile + q.get("third_id") + q.get("t") + ServerApi.signSalt).equals(q.get("sign"))) {
            return error("1001001");
        }
        return loggedIn(u);
    }

    // WeChat (2) or QQ (3): an id bound to a phone logs that user in; an unknown id is refused with
    // 1011017, and the bind screen then logs in with the same mode and the phone as the id, which
    // binds the refused id and the phone to that user (made with no password if new)
    private Object[] thirdPartyLogin(String mode, String id) {
        User u = users.get(thirdIds.get(mode + ":" + id));
        if (u == null) {
            String refused = unbound.get(mode);
            if (refused == null || !StringUtils.isValidMobile("+86", id)) {
                unbound.put(mode, id);
                return error("1011017");
            }
            if (!users.containsKey(id)) {
                Map<String, String> r = new HashMap<>();
                r.put("mobileNo", id);
                r.put("pwd", "");
                register(r);
            }
            unbound.remove(mode);
            thirdIds.put(mode + ":" + refused, id);
            thirdIds.put(mode + ":" + id, id);
            u = users.get(id);
        }
        return loggedIn(u);
    }

    private Object[] loggedIn(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.mobile);
        Map<String, Object> data = map("token", token, "nickName", u.name, "fullName", u.name, "mobile", u.mobile,
                "disk", "1024", "applyStatus", u.applyStatus, "groupNumber", u.groupNo, "roleType", u.roleType);
        return ok(data);
    }

    private Object[] forgetPwd(Map<String, String> q) {
        User u = users.get(q.get("username"));
        if (u == null) {
            return error("1001011");
        }
        if (!Md5Util2.md5Hex(u.mobile + q.get("new_password") + q.get("t") + ServerApi.appId).equals(q.get("sign"))) {
            return error("1000008");
        }
        u.pwd = q.get("new_password");
        return ok(null);
    }

    private Group addGroup(String name, String parentId) {
        Group g = new Group();
        g.id = "" + nextId++;
        g.name = name;
        g.number = "" + (100000 + groups.size() + Integer.parseInt(g.id));
        g.parentId = parentId;
        groups.add(g);
        return g;
    }

    private Group findGroup(String number) {
        for (Group g : groups) {
            if (g.number.equals(number)) {
                return g;
            }
        }
        return null;
    }

    private Group groupById(String id) {
        for (Group g : groups) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        return null;
    }

    private Group unitOf(Group g) {
        while (!"1".equals(g.parentId)) {
            for (Group parent : groups) {
                if (parent.id.equals(g.parentId)) {
                    g = parent;
                    break;
                }
            }
        }
        return g;
    }

    private static Object[] page(List<Object> rows, Map<String, String> q) {
        int limit = Integer.parseInt(q.get("limit"));
        int from = Math.min(rows.size(), (Integer.parseInt(q.get("page")) - 1) * limit);
        return ok(map("total", "" + rows.size(), "data", rows.subList(from, Math.min(rows.size(), from + limit))));
    }

    private static Object[] ok(Object data) {
        return new Object[]{"0", "", data};
    }

    private static Object[] error(String code) {
        return new Object[]{code, "error " + code, null};
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    // a query or form body is decoded as a form: a '+' is a space, a plus sign comes as %2B
    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : String.valueOf(query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    // the file part "name" of a multipart/form-data body
    private static byte[] filePart(byte[] body, String type) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf("name=\"name\"")) + 4;
        return text.substring(start, text.indexOf("\r\n" + boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** args: port (0 = free), media root, ftp user, ftp password, ftp/web/sip/app/rtmp ports */
    public static void main(String[] args) throws IOException {
        StubPlatformServer s = new StubPlatformServer(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3],
                Integer.parseInt(args[4]), Integer.parseInt(args[5]), Integer.parseInt(args[6]),
                Integer.parseInt(args[7]), Integer.parseInt(args[8]));
        System.out.println("platform server on " + s.getHost());
    }
}
