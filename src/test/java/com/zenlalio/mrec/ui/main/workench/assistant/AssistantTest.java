/*
 * Drives the body-camera assistant from its workbench tile. Each test starts a StubBodyCamera
 * serving the PARAMS settings and a folder of files, registers an admin, points the app's camera
 * address and ports at the camera, and reports a connected Wi-Fi network whose SSID decides
 * whether the phone counts as on the camera's network. openWorkbench then launches the app, and
 * the tile opens the preview screen. The camera answers on other threads, so results are awaited
 * with waitFor before assertions.
 */
package com.zenlalio.mrec.ui.main.workench.assistant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.database.LocalParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.stub.StubBodyCamera;
import com.zenlalio.mrec.ui.main.workench.WorkenchTabTest;
import com.zenlalio.mrec.ui.main.workench.assistant.preview.APPreviewActivity;
import com.zenlalio.mrec.ui.main.workench.assistant.preview.download.DownloadActivity;
import com.zenlalio.mrec.ui.main.workench.assistant.preview.playback.SelectPlaybackDeviceActivity;
import com.zenlalio.mrec.ui.view.adapter.DownloadFileAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** The body-camera assistant from its workbench tile, with the phone on the camera's Wi-Fi and a stand-in camera on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest extends WorkenchTabTest {
    /**
     * The camera's settings as JSON; the tests expect "User" and "PlaybackPwd" to fill the
     * settings fields and read "User" back after a save.
     */
    private static final String PARAMS = "{\"Type\":\"2\",\"VideoRes\":0,\"VideoQuality\":0,\"VidPtime\":1,\"SnapRes\":1,"
            + "\"SnapShot\":0,\"SnapShotTime\":0,\"PostRec\":0,\"PreRec\":0,\"ServerIP\":\"127.0.0.1\",\"ServerPort\":5060,"
            + "\"User\":\"000811\",\"DevId\":\"cam100200\",\"NetTransRes\":1,\"NetTransBit\":\"2.0Mb\",\"LocationFreq\":5,"
            + "\"FtpIp\":\"127.0.0.1\",\"FtpPort\":21,\"FtpUser\":\"admin\",\"FtpPwd\":\"123456\",\"FtpHttpPort\":80,"
            + "\"InfraredAuto\":1,\"Fbutton\":1,\"PlaybackPwd\":\"000000\",\"IndicatorLight\":1}";
    private StubBodyCamera camera;
    /**
     * One WifiInfo is kept so a test can change its SSID while the screens are open.
     */
    private final WifiInfo wifi = ShadowWifiInfo.newInstance();

    @After
    public void stopCamera() {
        camera.stop();
    }

    /** The camera at the address setting, the phone on the Wi-Fi network named ssid, then the assistant tile. */
    private Activity openAssistant(String ssid, File files) throws Exception {
        // Created first so its UDP and FTP ports can be written into the parameters below.
        camera = new StubBodyCamera(PARAMS, 1, files);
        registerAdmin();
        LocalParam param = ParamStore.getInstance().getParam();
        param.mZfyServerIP = "127.0.0.1";
        param.mZfyUdpPort = camera.getUdpPort();
        param.mZfyFtpPort = camera.getFtpPort();
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        shadowOf(wifi).setSSID(ssid);
        // WifiManager now reports the WifiInfo whose SSID was just set.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        openWorkbench();
        // A connectivity broadcast carrying the network info is sent after the launch, to the
        // receivers of the running screens.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network));
        // openTile scrolls to the tile if needed and returns the screen the tap starts.
        return openTile("7");
    }

    private static RecyclerView.ViewHolder row(Activity screen, int list, int position) {
        RecyclerView rv = screen.findViewById(list);
        // The list has no size of its own; measuring and laying it out in a 1000 by 2000 box
        // creates the holders that findViewHolderForAdapterPosition returns.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    private static String toast() {
        // String.valueOf turns a missing toast into "null", so comparisons inside waitFor do not
        // throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCameraConnectsItsSettingsLoadAndASaveOrATemplateReachesThem() throws Exception {
        Activity preview = openAssistant("ZFY_100200", tmp.newFolder("camera"));
        // The status shows the part of the SSID after its underscore: "ZFY_100200" gives "100200".
        assertEquals("100200", ((TextView) preview.findViewById(R.id.status_tv)).getText().toString());
        waitFor(camera::isConnected);

        preview.findViewById(R.id.first_btn).performClick();
        Activity settings = startNext();
        EditText user = settings.findViewById(R.id.platformuser_et);
        EditText ftpIp = settings.findViewById(R.id.ftpip_et);
        // Settings arrive from the camera asynchronously, so the test waits for the user field to
        // show the camera's value.
        waitFor(() -> "000811".equals(user.getText().toString()));
        assertEquals("000000", ((EditText) settings.findViewById(R.id.devpwd_et)).getText().toString());

        user.setText("000812");
        settings.findViewById(R.id.save_btn).performClick();
        waitFor(() -> settings.getString(R.string.set_ok).equals(toast()));
        // After set_ok, the camera's own settings hold the new user.
        assertEquals("000812", camera.getParams().get("User").getAsString());

        // An octet above 255 is refused on the phone with params_ip_err.
        ftpIp.setText("127.0.0.300");
        settings.findViewById(R.id.save_btn).performClick();
        assertEquals(settings.getString(R.string.params_ip_err), toast());

        ftpIp.setText("127.0.0.1");
        // Export saves the current fields as a template; after the user field is changed, import
        // brings back the exported "000812".
        settings.findViewById(R.id.export_btn).performClick();
        assertEquals(settings.getString(R.string.export_template_suc), toast());
        user.setText("000999");
        settings.findViewById(R.id.import_btn).performClick();
        assertEquals(settings.getString(R.string.import_template_suc), toast());
        assertEquals("000812", user.getText().toString());
    }

    @Test
    public void theCamerasFilesAreListedOneDownloadedAndTheLocalRecordsListIt() throws Exception {
        File home = tmp.newFolder("camera");
        byte[] video = new byte[5000];
        // A seeded Random gives fixed bytes to compare with the downloaded copy.
        new Random(1).nextBytes(video);
        assertTrue(new File(home, "MP4").mkdir() && new File(home, "PICTURE").mkdir());
        Files.write(new File(home, "MP4/20240102120000.MP4").toPath(), video);
        // The picture gets the same bytes, yet the list below must hold one item, the MP4 file.
        Files.write(new File(home, "PICTURE/20240102120500.JPG").toPath(), video);
        // StatFs on external storage then reports 1 << 20 blocks as total, free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        Activity preview = openAssistant("ZFY_100200", home);

        preview.findViewById(R.id.second_btn).performClick();
        Activity files = startNext();
        RecyclerView list = files.findViewById(R.id.data_rv);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("20240102120000.MP4", ((DownloadFileAdapter) list.getAdapter()).getFiles().get(0).getName());

        row(files, R.id.data_rv, 0).itemView.findViewById(R.id.download_iv).performClick();
        // Downloads land in the assistant folder under the camera id.
        File local = new File(Constants.getAssistantDir() + "100200/20240102120000.MP4");
        waitFor(() -> local.exists() && !ShadowDialog.getLatestDialog().isShowing()); // the progress closes at 100%
        assertArrayEquals(video, Files.readAllBytes(local.toPath()));

        // the local records: the assistant's playback lists the camera's folder, and the folder its downloaded video
        preview.findViewById(R.id.third_btn).performClick();
        // The third button's screen offers playback, which opens the device list.
        startNext().findViewById(R.id.playback_tv).performClick();
        Activity devices = startNext();
        assertEquals(SelectPlaybackDeviceActivity.class, devices.getClass());
        RecyclerView.ViewHolder device = row(devices, R.id.deviceList_rv, 0);
        assertEquals("100200", ((TextView) device.itemView.findViewById(R.id.device_item_tv)).getText().toString());
        device.itemView.performClick();
        Intent played = nextStarted();
        // The type extra here is the string "1".
        assertEquals("1", played.getStringExtra("type"));
        // The screen for the captured intent is started, and its adapter lists the downloaded
        // video.
        DownloadFileAdapter recorded = (DownloadFileAdapter) ((RecyclerView) start(played).findViewById(R.id.data_rv)).getAdapter();
        assertEquals("20240102120000.MP4", recorded.getFiles().get(0).getName());
    }

    @Test
    public void closingThePreviewSaysGoodbyeToTheCamera() throws Exception {
        Activity preview = openAssistant("ZFY_100200", tmp.newFolder("camera"));
        // The preview's controller, kept so the test can destroy it after the finish below.
        ActivityController<? extends Activity> screen = lastStarted();
        waitFor(camera::isConnected);

        preview.onBackPressed();
        assertTrue(preview.isFinishing());
        screen.pause().stop().destroy(); // as Android does with a finished screen
        // The camera's disconnect is awaited only after the destroy.
        waitFor(() -> !camera.isConnected());
    }

    /** The camera's own Wi-Fi network, "<prefix>_<id>", opens its live view; another network does not. */
    @Test
    public void onlyTheCamerasWifiOpensItsPreview() throws Exception {
        // "HomeNet" lacks the camera's prefix, so the preview must be refused.
        Activity preview = openAssistant("HomeNet", tmp.newFolder("camera"));
        preview.findViewById(R.id.third_btn).performClick();
        Activity assistant = startNext();

        assistant.findViewById(R.id.preview_tv).performClick();
        // The preview link sends the user to Wi-Fi settings; receiveResult returns to the screen
        // as the user would.
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        shadowOf(assistant).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.is_not_zfy_wifi), toast());
        // A wrong network starts no screen.
        assertEquals(null, nextStarted());

        // Changing the SSID on the shared WifiInfo changes what WifiManager reports, with no
        // reopen.
        shadowOf(wifi).setSSID("ZFY_100200");
        assistant.findViewById(R.id.preview_tv).performClick();
        settings = nextStarted();
        shadowOf(assistant).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.zfy_ap_connect), toast());
        Intent next = nextStarted();
        assertEquals(APPreviewActivity.class.getName(), next.getComponent().getClassName());
        // The preview receives the camera id taken from the SSID.
        assertEquals("100200", next.getStringExtra("type"));
    }
}
