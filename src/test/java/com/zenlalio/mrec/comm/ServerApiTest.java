/*
 * Exercises ServerApi and OkHttpHelper against a platform server built with port 0 and a temporary
 * folder as its file store. Every call goes through send, which registers a listener, collects the
 * body from both reply callbacks and returns it as JSON. Tests chain the replies: register yields
 * a unit number, login yields a token, and later calls use them to manage applications, groups,
 * members, devices, media and the account itself.
 */
package com.zenlalio.mrec.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenlalio.mrec.comm.transfer.network.NetworkRequest;
import com.zenlalio.mrec.comm.transfer.network.okhttp.OkHttpHelper;
import com.zenlalio.mrec.stub.StubPlatformServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubPlatformServer server;
    /**
     * Set by onResponse so a test can check which URL constant the request was tagged with.
     */
    private Request lastRequest;

    @Before
    public void setUp() throws Exception {
        server = new StubPlatformServer(0, tmp.getRoot(), "ftpuser", "ftppass", 2121, 8081, 5060, 8082, 1935);
        // ServerApi is pointed at this test's server before each test, since the host is set
        // through a static call.
        ServerApi.setServerHost(server.getHost());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // sends through a NetworkRequest and waits on the main looper for the reply
    private JSONObject send(Consumer<NetworkRequest> call) throws Exception {
        // onResponse and onSuccess each add the body and onFailure adds a text, so exactly two
        // equal entries mean the reply came through both callbacks and nothing failed.
        final ArrayList<String> replies = new ArrayList<>();
        NetworkRequest request = new NetworkRequest();
        request.setResponseListener(new NetworkRequest.ResponseListener() {
            public void onStart() {
            }

            public void onRequest(Request r) {
            }

            public void onFailure(Request r, Exception e) {
                replies.add("failure " + e);
            }

            public void onResponse(Request r, String response) {
                // Replies must be delivered on the main looper; the loop below idles that looper
                // so queued deliveries run.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                lastRequest = r;
                replies.add(response);
            }

            public void onSuccess(String response) {
                replies.add(response);
            }
        });
        call.accept(request);
        // Idles the main looper every 5 ms for up to 1000 rounds, about five seconds plus idling
        // time, until both replies are in.
        for (int i = 0; i < 1000 && replies.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(2, replies.size());
        assertEquals(replies.get(0), replies.get(1));
        return new JSONObject(replies.get(0));
    }

    private String register(String mobile, int roleType, String groupNo) throws Exception {
        String url = ServerApi.registerUrl + "mobileNo=" + mobile + "&pwd=secret1&roleType=" + roleType
                + (groupNo == null ? "" : "&groupNo=" + groupNo + "&remark=hello");
        // Registration goes out as a raw URL; with a groupNo the user applies to that unit, and
        // the reply's data.data.groupNo gives the unit number.
        JSONObject reply = send(r -> OkHttpHelper.sendRequestWithParams(null, url, null, null, r, ServerApi.registerUrl));
        assertEquals("0", reply.getString("code"));
        return reply.getJSONObject("data").getJSONObject("data").getString("groupNo");
    }

    private String login(String mobile) throws Exception {
        JSONObject reply = send(r -> ServerApi.loginByMode(null, mobile, "secret1", 1, r));
        return reply.getJSONObject("data").getString("token");
    }

    @Test
    public void registerAndLogin() throws Exception {
        // Role 1 with no group number creates a unit, whose number is later matched against
        // login's groupNumber.
        String unit = register("13800000001", 1, null);
        assertEquals("1001005", send(r -> ServerApi.login(null, "13800000001", "other1", r)).getString("code"));

        JSONObject good = send(r -> ServerApi.loginByMode(null, "13800000001", "secret1", 1, r));
        // loginByMode tags its request with loginUrl, which is what lastRequest holds after the
        // reply.
        assertEquals(ServerApi.loginUrl, lastRequest.tag());
        assertEquals("0", good.getString("code"));
        assertEquals(unit, good.getJSONObject("data").getString("groupNumber"));
        assertEquals("1", good.getJSONObject("data").getString("roleType"));

        JSONObject bad = send(r -> ServerApi.loginByMode(null, "13800000001", "wrong1", 1, r));
        // getErrorMessage turns the failed login's code into the text shown to the user.
        assertEquals("Wrong user name or password", ServerApi.getErrorMessage(bad.getString("code"), RuntimeEnvironment.getApplication()));
    }

    @Test
    public void unitGroupsAndMembers() throws Exception {
        String unit = register("13800000001", 1, null);
        // Role 2 with the unit number applies to join it, and that application is what the admin's
        // apply list returns first.
        register("13800000002", 2, unit);
        String admin = login("13800000001");

        JSONArray applies = send(r -> ServerApi.getApplyGroup(null, admin, r)).getJSONObject("data").getJSONArray("data");
        assertEquals("13800000002", applies.getJSONObject(0).getString("user_mobile"));
        assertNotNull(send(r -> ServerApi.approveGroup(null, admin, unit, "13800000002", 2, r)).getJSONObject("data").getJSONObject("data").getString("uid"));

        JSONObject group = send(r -> ServerApi.addGroup(null, admin, "squad", r)).getJSONObject("data").getJSONObject("data");
        String groupNo = group.getString("groupNo");
        assertEquals("0", send(r -> ServerApi.modifyUserGroup(null, admin, groupNo, "13800000002", r)).getString("code"));
        JSONArray members = send(r -> ServerApi.getUsers(null, admin, 1, r)).getJSONObject("data").getJSONArray("data");
        // The second member entry is expected to carry the id of the group the user was just moved
        // into.
        assertEquals(group.getString("id"), members.getJSONObject(1).getString("group_id"));

        JSONObject groups = send(r -> ServerApi.getContacts(null, admin, 1, r)).getJSONObject("data");
        // Two groups before deletion (the unit and the new group) and one after; the tag shows
        // which URL the contacts call used.
        assertEquals("2", groups.getString("total"));
        assertEquals(ServerApi.getContactsUrl, lastRequest.tag());

        assertEquals("0", send(r -> ServerApi.deleteGroupUser(null, admin, groupNo, "13800000002", r)).getString("code"));
        assertEquals("0", send(r -> ServerApi.deleteGroup(null, admin, groupNo, r)).getString("code"));
        assertEquals("1", send(r -> ServerApi.getContacts(null, admin, 1, r)).getJSONObject("data").getString("total"));
        // Removing the user from the unit itself leaves only the admin, so the user total falls to
        // 1.
        assertEquals("0", send(r -> ServerApi.deleteGroupUser(null, admin, unit, "13800000002", r)).getString("code"));
        assertEquals("1", send(r -> ServerApi.getUsers(null, admin, 1, r)).getJSONObject("data").getString("total"));
    }

    @Test
    public void deviceParamsMediaAndTokens() throws Exception {
        String unit = register("13800000001", 1, null);
        String token = login("13800000001");
        // Device registration is a raw URL carrying the token and the phone number as device, user
        // and password.
        String devReg = ServerApi.devRegUrl + "&token=" + token + "&pn=13800000001&user=13800000001&pwd=13800000001";
        assertEquals("0", send(r -> OkHttpHelper.get(null, devReg, null, null, r)).getString("code"));
        // Registering the same device a second time is expected to give code 1001005 instead of 0.
        assertEquals("1001005", send(r -> OkHttpHelper.get(null, devReg, null, null, r)).getString("code"));

        JSONObject params = send(r -> OkHttpHelper.post(null, ServerApi.devParamsUrl + "&token=" + token, null, null, r)).getJSONObject("data");
        // Device parameters echo what the server was built with, e.g. FTP port 2121 and RTMP port
        // 1935.
        assertEquals("127.0.0.1", params.getString("sip_host"));
        assertEquals(2121, params.getInt("ftp_port"));
        assertEquals(1935, params.getInt("rtmp_port"));

        // The file is laid out under the server's folder as unit/user/date/name so the delete
        // request can reach it.
        File media = new File(tmp.getRoot(), unit + "/13800000001/20240101/A.MP4");
        media.getParentFile().mkdirs();
        media.createNewFile();
        String path = "/" + unit + "/13800000001/20240101/";
        // Of the two paths only A exists; it is deleted, and B is the one returned in paths.
        JSONArray kept = send(r -> ServerApi.deleteUserMedia(null, token, unit, "13800000001",
                new ArrayList<>(Arrays.asList(path + "A.MP4", path + "B.MP4")), r)).getJSONObject("data").getJSONObject("data").getJSONArray("paths");
        assertEquals(path + "B.MP4", kept.getString(0));
        assertTrue(!media.exists() && kept.length() == 1);

        assertEquals("0", send(r -> ServerApi.deleteUser(null, token, r)).getString("code"));
        // After deleteUser the old token is refused, here with code 1000002.
        assertEquals("1000002", send(r -> ServerApi.getApplyGroup(null, token, r)).getString("code"));
    }
}
