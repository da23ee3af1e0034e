/*
 * Robolectric tests drive the cluster console from login to live updates. Each test seeds a
 * StubClusterServer with two nested areas and three users, and the startPlatform override passes
 * that server's port to the StubPlatformServer. The test then logs in as the admin and opens the
 * console from workbench tile "0". Most checks read the console's RecyclerView rows through their
 * name_tv text, push device state (online, battery, GPS, SOS) from the server and wait for the
 * screen to follow. The SOS tests also check that SOSActivity's confirm opens the console on
 * Bravo's video. A test that uses the sip field must set it before logging in, because
 * startPlatform reads it.
 */
package com.zenlalio.mrec.ui.main.workench.clustermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.service.cluster.UserTree;
import com.zenlalio.mrec.stub.StubClusterServer;
import com.zenlalio.mrec.stub.StubPlatformServer;
import com.zenlalio.mrec.stub.StubSipPlatform;
import com.zenlalio.mrec.ui.base.SOSActivity;
import com.zenlalio.mrec.ui.main.workench.WorkenchTabTest;
import com.zenlalio.mrec.ui.view.cluster.ViewTextureWrapper;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.ysip.database.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The dispatch console from the workbench tile of an admin's logged-in start, against the stand-in
 * cluster server whose address the stand-in platform hands out as the app host.
 */
@RunWith(RobolectricTestRunner.class)
public class ClusterManagerActivityTest extends WorkenchTabTest {
    /**
     * A new server is built before each test and closed after it; startPlatform reads its port, so
     * it must exist before the base class starts the platform.
     */
    private StubClusterServer cluster;
    /**
     * Null unless a test builds it before logging in; startPlatform then hands out its port, and
     * stopCluster closes it only when it was set.
     */
    private StubSipPlatform sip;

    @Before
    public void startCluster() throws Exception {
        // the platform's getDevParams hands out the admin's number as the app user and password
        cluster = new StubClusterServer(ADMIN, ADMIN);
        // Area 10 hangs under the root id 0 and area 11 under 10, so the tree has two levels.
        cluster.addArea("10", "0", "Unit");
        cluster.addArea("11", "10", "Patrol");
        // Alpha sits in the upper area, Bravo and Charlie in the lower one; the filter test shows
        // the last argument splits them, since Bravo's 5 and the others' 1 are what the filter
        // button steps through.
        cluster.addUser("101", "10", "Alpha", "1001", "sn1001", 1);
        cluster.addUser("102", "11", "Bravo", "1002", "sn1002", 5);
        cluster.addUser("103", "11", "Charlie", "1003", "sn1003", 1);
        // Alpha and Bravo start online and Charlie stays offline, which is why the online-user
        // list later drops Charlie.
        cluster.push("1001", UserTree.TYPE.BS_DEVWORK, "1");
        cluster.push("1002", UserTree.TYPE.BS_DEVWORK, "1");
    }

    @After
    public void stopCluster() throws Exception {
        cluster.close();
        if (sip != null) sip.close();
    }

    @Override
    protected void startPlatform(int port) throws Exception {
        // The cluster port goes in the app-host slot, and the SIP slot gets the SIP server's port
        // when a test built one, otherwise the fixed default.
        usePlatform(new StubPlatformServer(port, tmp.getRoot(), "ftpuser", "ftppass", 2121, 8081, sip == null ? 5060 : sip.getPort(), cluster.getPort(), 1935));
    }

    /** The admin's start; the cluster login, retried every 15 s, goes through once the app host is known. */
    private void startLoggedIn() throws Exception {
        registerAdmin();
        openWorkbench();
        // The login cannot start until the saved params hold the cluster port. The test then
        // advances the main looper 15 s so the retried login fires, and waits until the server
        // reports Charlie's number as watched, which it takes as the end of the login.
        waitFor(() -> DatabaseManager.getInstance().getParam().mAppPort == cluster.getPort());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor(() -> cluster.isWatched("1003"));
    }

    private ClusterManagerActivity openConsole() throws Exception {
        startLoggedIn();
        // Five rows means both areas and all three users have been bound.
        ClusterManagerActivity console = (ClusterManagerActivity) openTile("0");
        waitFor(() -> names(console).size() == 5);
        return console;
    }

    /**
     * Only the child views the RecyclerView has laid out are read, in screen order, so rows that
     * are not bound as views are not counted.
     */
    private static List<String> names(Activity console) {
        RecyclerView list = console.findViewById(R.id.activity_main_rcy);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name_tv)).getText().toString());
        }
        return names;
    }

    private static View row(Activity console, String name) {
        RecyclerView list = console.findViewById(R.id.activity_main_rcy);
        // Takes the first row with that name; for a missing name, indexOf gives -1 and getChildAt
        // returns null.
        return list.getChildAt(names(console).indexOf(name));
    }

    private static String tileName(Activity console) {
        // Reads the name label of the first video tile; it is empty once the tile is closed.
        ViewTextureWrapper tile = console.findViewById(R.id.view_texture4_wrapper1);
        return tile.nameText.getText().toString();
    }

    @Test
    public void theTreeComesFromTheClusterServerAndTheListButtonShowsTheOnlineUsers() throws Exception {
        ClusterManagerActivity console = openConsole();
        // The sub-area's users come before the parent area's own user, so Alpha is listed last.
        assertEquals(Arrays.asList("Unit", "Patrol", "Bravo", "Charlie", "Alpha"), names(console));
        ImageView state = console.findViewById(R.id.bcl_one_screen);
        assertEquals(R.drawable.manager_online, shadowOf(state.getDrawable()).getCreatedFromResId());

        // the first press reloads the whole tree, the second shows the online users in their areas
        console.findViewById(R.id.activity_main_btn1).performClick();
        console.findViewById(R.id.activity_main_btn1).performClick();
        // With Charlie offline, Alpha now sits directly under Unit, ahead of Patrol.
        waitFor(() -> names(console).equals(Arrays.asList("Unit", "Alpha", "Patrol", "Bravo")));

        // a battery push shows on the user's row
        cluster.push("1001", UserTree.TYPE.BS_BATTERY, "80");
        TextView battery = row(console, "Alpha").findViewById(R.id.tv_battery);
        // The pushed "80" is shown with a percent sign.
        waitFor(() -> "80%".equals(battery.getText().toString()));
    }

    @Test
    public void theFilterButtonStepsThroughTheSubtypesAndSearchKeepsTheMatchesAreas() throws Exception {
        ClusterManagerActivity console = openConsole();
        console.findViewById(R.id.activity_main_btn5).performClick();
        // The first press keeps only users with Bravo's subtype, the second only those with the
        // others', and each keeps the areas above its users.
        waitFor(() -> names(console).equals(Arrays.asList("Unit", "Patrol", "Bravo")));
        console.findViewById(R.id.activity_main_btn5).performClick();
        waitFor(() -> names(console).equals(Arrays.asList("Unit", "Patrol", "Charlie", "Alpha")));

        console.findViewById(R.id.activity_main_btn6).performClick();
        // "CHAR" matches Charlie regardless of case, and the result still keeps Charlie's area
        // chain.
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.et_search).setText("CHAR");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_search).performClick();
        waitFor(() -> names(console).equals(Arrays.asList("Unit", "Patrol", "Charlie")));

        console.findViewById(R.id.activity_main_btn6).performClick();
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.et_search).setText("zulu");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_search).performClick();
        // With no match, a search_null toast is shown and the earlier result list stays as it was.
        waitFor(() -> console.getString(R.string.search_null).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("Unit", "Patrol", "Charlie"), names(console));
    }

    @Test
    public void aGpsPushAddsAMarkerThatGoesOfflineWithTheUserAndTappingTheUserCentresTheMap() throws Exception {
        ClusterManagerActivity console = openConsole();
        BaiduMap map = console.<MapView>findViewById(R.id.bd_map_view).getMap();
        // Reads the map's private overlay list by reflection; the same list object is kept, so
        // later waits see markers come and go.
        List<?> overlays = ReflectionHelpers.getField(map, "overlays");
        cluster.pushGps("1001", "31.2304", "121.4737");
        // A GPS push for Alpha's number adds exactly one marker.
        waitFor(() -> overlays.size() == 1);

        row(console, "Alpha").performClick();
        // Tapping Alpha's row moves the map centre to the pushed coordinates, compared within
        // 1e-9.
        assertEquals(31.2304, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(121.4737, map.getMapStatus().target.longitude, 1e-9);

        row(console, "Bravo").performClick();
        // Bravo is online but never sent a position, so a toast is shown instead.
        assertEquals(console.getString(R.string.user_no_location), ShadowToast.getTextOfLatestToast());

        // going offline takes the marker away
        cluster.push("1001", UserTree.TYPE.BS_DEVWORK, "0");
        waitFor(overlays::isEmpty);
    }

    @Test
    public void aVideoTileOpensForAnOnlineUserAndCloseAllStopsIt() throws Exception {
        ClusterManagerActivity console = openConsole();
        // After btn2, tapping an online user's row opens that user's video in the first tile.
        console.findViewById(R.id.activity_main_btn2).performClick();
        row(console, "Bravo").performClick();
        waitFor(() -> "Bravo".equals(tileName(console)));

        console.findViewById(R.id.bcl_close_all).performClick();
        // Closing all tiles empties the tile name and shows the add image again.
        assertEquals("", tileName(console));
        assertTrue(console.findViewById(R.id.view_texture_wrapper_imgadd).isShown());
    }

    @Test
    public void anSosPushOpensTheAlertWhoseConfirmOpensTheConsoleOnThatUser() throws Exception {
        startLoggedIn();
        // The SOS push names Bravo by phone number.
        cluster.push("1002", UserTree.TYPE.BS_SOS, "1");
        alertConfirmOpensTheConsoleOnBravo();
    }

    @Test
    public void aSipSosFromAnOnlineDeviceOpensTheAlertWhoseConfirmOpensTheConsoleOnThatUser() throws Exception {
        // Built before startLoggedIn so that startPlatform hands out this server's port.
        sip = new StubSipPlatform(ADMIN, ADMIN);
        startLoggedIn();
        waitFor(SystemUtils::isSipLogin);
        // The SIP SOS names the device by serial, so the test waits until the UserTree singleton
        // shows sn1002 online before sending it.
        waitFor(() -> UserTree.getInstance().userBeans.stream().anyMatch(user -> "sn1002".equals(user.sn) && user.Online));
        sip.sendMessage("<Notify><CmdType>SOS</CmdType><DeviceID>sn1002</DeviceID><Time>t</Time><Location>here</Location>"
                + "<PoliceID>p2</PoliceID><Content>help</Content></Notify>");
        alertConfirmOpensTheConsoleOnBravo();
    }

    /** The SOS alert the app opens; its OK opens the console on Bravo's video. */
    private void alertConfirmOpensTheConsoleOnBravo() throws Exception {
        // Starts whatever activity the app launched, which must be the SOS alert; its confirm must
        // start the console, whose first tile then shows Bravo.
        Activity alert = start(waitForStarted());
        assertEquals(SOSActivity.class, alert.getClass());
        alert.findViewById(R.id.sure_bt).performClick();
        Activity console = startNext();
        assertEquals(ClusterManagerActivity.class, console.getClass());
        waitFor(() -> "Bravo".equals(tileName(console)));
    }
}
