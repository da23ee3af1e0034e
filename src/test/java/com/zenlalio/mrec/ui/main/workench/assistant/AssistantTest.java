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
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zenlalio.mrec.LauncherTest;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.stub.StubFtpServer;
import com.zenlalio.mrec.ui.main.workench.assistant.preview.APPreviewActivity;
import com.zenlalio.mrec.ui.main.workench.assistant.preview.download.DownloadActivity;
import com.zenlalio.mrec.ui.main.workench.assistant.preview.playback.SelectPlaybackDeviceActivity;
import com.zenlalio.mrec.ui.view.adapter.DownloadFileAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** The body-camera assistant: the camera's Wi-Fi, its files over FTP (a stand-in camera on loopback), playback. */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest extends LauncherTest {
    private StubFtpServer camera;

    @After
    public void stopCamera() {
        if (camera != null) {
            camera.stop();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView.ViewHolder row(Activity screen, int list, int position) {
        RecyclerView rv = screen.findViewById(list);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void listsTheCameraFilesDownloadsOneAndPlaysItBack() throws Exception {
        File home = tmp.newFolder("camera");
        byte[] video = new byte[5000];
        new Random(1).nextBytes(video);
        assertTrue(new File(home, "MP4").mkdir() && new File(home, "PICTURE").mkdir());
        Files.write(new File(home, "MP4/20240102120000.MP4").toPath(), video);
        Files.write(new File(home, "PICTURE/20240102120500.JPG").toPath(), video);
        camera = new StubFtpServer(home, "ftp", "ftp", 0);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);

        Intent intent = DownloadActivity.createIntent(app);
        intent.putExtra("type", "0");
        intent.putExtra("data", "cam01");
        intent.putExtra("ip", "127.0.0.1");
        intent.putExtra("port", camera.getPort());
        Activity files = start(intent);
        RecyclerView list = files.findViewById(R.id.data_rv);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("20240102120000.MP4", ((DownloadFileAdapter) list.getAdapter()).getFiles().get(0).getName());

        row(files, R.id.data_rv, 0).itemView.findViewById(R.id.download_iv).performClick();
        File local = new File(Constants.getAssistantDir() + "cam01/20240102120000.MP4");
        waitFor(() -> local.exists() && !ShadowDialog.getLatestDialog().isShowing()); // the progress closes at 100%
        assertArrayEquals(video, Files.readAllBytes(local.toPath()));

        // the assistant's playback lists the camera's folder, and the folder its downloaded video
        Activity assistant = start(new Intent(app, AssistantActivity.class));
        assistant.findViewById(R.id.playback_tv).performClick();
        Activity devices = startNext();
        assertEquals(SelectPlaybackDeviceActivity.class, devices.getClass());
        RecyclerView.ViewHolder device = row(devices, R.id.deviceList_rv, 0);
        assertEquals("cam01", ((TextView) device.itemView.findViewById(R.id.device_item_tv)).getText().toString());
        device.itemView.performClick();
        Intent played = nextStarted();
        assertEquals(DownloadActivity.class.getName(), played.getComponent().getClassName());
        assertEquals("1", played.getStringExtra("type"));
        Activity records = start(played);
        DownloadFileAdapter recorded = (DownloadFileAdapter) ((RecyclerView) records.findViewById(R.id.data_rv)).getAdapter();
        assertEquals("20240102120000.MP4", recorded.getFiles().get(0).getName());
    }

    /** The camera's own Wi-Fi network, "<prefix>_<id>", opens its live view; another network does not. */
    @Test
    public void onlyTheCamerasWifiOpensItsPreview() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        Activity assistant = start(new Intent(app, AssistantActivity.class));
        assistant.findViewById(R.id.preview_tv).performClick();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        shadowOf(assistant).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.is_not_zfy_wifi), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());

        shadowOf(wifi).setSSID("ZFY_100200");
        assistant.findViewById(R.id.preview_tv).performClick();
        settings = nextStarted();
        shadowOf(assistant).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.zfy_ap_connect), ShadowToast.getTextOfLatestToast());
        Intent preview = nextStarted();
        assertEquals(APPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("100200", preview.getStringExtra("type"));
    }
}
