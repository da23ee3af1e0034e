/*
 * Robolectric tests for DataOnlineActivity, the cloud file screen. The first test writes two
 * videos and an image into a StubFtpServer folder laid out as unit, phone and day. It saves a
 * login pointing at that FTP and lets a connectivity broadcast trigger the app's scan. It then
 * opens the screen and uses the row checkboxes to download a file and delete files through the
 * platform. The second test checks the capacity label when the saved capacity is zero. The helpers
 * all read the screen field, so a test must set it with start before using them.
 */
package com.zenlalio.mrec.ui.main.workench.dataonline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zenlalio.mrec.LauncherTest;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.database.LocalParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.stub.StubFtpServer;
import com.zenlalio.mrec.stub.StubPlatformServer;
import com.zenlalio.mrec.ui.view.adapter.DownloadFileAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The cloud files screen: the files the app found on the cloud FTP, download one, delete through the platform. */
@RunWith(RobolectricTestRunner.class)
public class DataOnlineActivityTest extends LauncherTest {
    /**
     * Serves as the login name and as a folder name in both the cloud path and the local download
     * path.
     */
    private static final String PHONE = "13800138011";
    private StubFtpServer cloud;
    private Activity screen;

    @After
    public void stopCloud() {
        if (cloud != null) {
            cloud.stop();
        }
        // Runs the tasks still queued on the main looper once the FTP server is stopped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        RecyclerView rv = screen.findViewById(R.id.data_online_rv);
        // A fixed measure and layout lets the RecyclerView bind view holders, so tick can find a
        // holder for a position.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    private String shownName(int position) {
        // Reads the name from the adapter's file list rather than from the row views.
        return ((DownloadFileAdapter) list().getAdapter()).getFiles().get(position).getName();
    }

    private void tick(int position) {
        list().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkbox).performClick();
    }

    @Test
    public void listsDownloadsAndDeletesCloudFiles() throws Exception {
        File media = tmp.newFolder("cloud");
        cloud = new StubFtpServer(media, "ftpuser", "ftppass", 0);
        usePlatform(new StubPlatformServer(0, media, "ftpuser", "ftppass", cloud.getPort(), 8081, 5060, 8082, 1935));
        // The unit id is cut out of the register reply's groupNo field, and the token out of the
        // login reply.
        String unit = serverCall("r=mobile/register&roleType=1&mobileNo=" + PHONE + "&pwd=secret1").replaceAll(".*\"groupNo\":\"(\\w+)\".*", "$1");
        String token = serverCall("r=mobile/login&mode=1&mobileNo=" + PHONE + "&pwd=secret1").replaceAll(".*\"token\":\"(\\w+)\".*", "$1");
        File day = new File(media, unit + "/" + PHONE + "/20240102");
        assertTrue(day.mkdirs());
        // All three files get the same 5000 bytes from a Random seeded with 1, so the download can
        // be compared byte for byte.
        byte[] video = new byte[5000];
        new java.util.Random(1).nextBytes(video);
        for (String name : new String[]{"20240102120000.MP4", "20240102130000.MP4", "20240102120500.JPG"}) {
            Files.write(new File(day, name).toPath(), video);
        }

        // a saved login with the cloud FTP the platform named last time: the app scans the user's
        // cloud folder when the network comes up
        LocalParam param = ParamStore.getInstance().getParam();
        param.mFTPServerIP = "127.0.0.1";
        param.mFTPServerPort = cloud.getPort();
        param.mFTPServerUsername = "ftpuser";
        param.mFTPServerPassword = "ftppass";
        param.mFirstUse = false;
        param.mLoginType = 0;
        param.mUsername = PHONE;
        param.mToken = token;
        param.mCustomerId = unit;
        // A capacity of 1024 is saved with the login.
        param.mCloudCapacity = 1024;
        ParamStore.getInstance().save();
        // The sticky connectivity broadcast is what starts the cloud scan once the app launches.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        launch();
        waitFor(() -> { // it connects a second later
            // Each poll advances the looper 100 ms until all three cloud files are known.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return Constants.getFtpFiles().size() == 3;
        });

        screen = start(DataOnlineActivity.newIntent(app));
        // The list holds the two videos, with the later-named one at position 0; the counters show
        // two videos and one image.
        waitFor(() -> list().getAdapter().getItemCount() == 2);
        assertEquals("20240102130000.MP4", shownName(0));
        assertEquals("2", ((TextView) screen.findViewById(R.id.video_num_tv)).getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.image_num_tv)).getText().toString());

        tick(0);
        screen.findViewById(R.id.download_ll).performClick();
        File local = new File(Constants.getAssistantDir() + PHONE + "/20240102130000.MP4");
        // The file must exist and the progress dialog must be closed before the bytes are
        // compared.
        waitFor(() -> local.exists() && !ShadowDialog.getLatestDialog().isShowing()); // the progress closes at 100%
        assertArrayEquals(video, Files.readAllBytes(local.toPath()));

        screen.findViewById(R.id.delete_ll).performClick(); // the downloaded file is still ticked
        waitFor(() -> list().getAdapter().getItemCount() == 1);
        // The platform's delete removes the file from the cloud folder, drops the row and lowers
        // the video count to 1.
        assertFalse(new File(day, "20240102130000.MP4").exists());
        assertEquals(app.getString(R.string.delete_successful), ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((TextView) screen.findViewById(R.id.video_num_tv)).getText().toString());

        // a file the platform cannot delete stays, and the user is told which
        assertTrue(new File(day, "20240102120000.MP4").delete());
        tick(0);
        screen.findViewById(R.id.delete_ll).performClick();
        String failed = "20240102120000.MP4\n" + app.getString(R.string.delete_failed);
        waitFor(() -> failed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("20240102120000.MP4", shownName(0));
    }

    @Test
    public void showsWhenThePlatformGaveNoCloudCapacity() throws Exception {
        startPlatform(0);
        String token = registerAndLogIn(PHONE, "secret1");
        // A capacity of zero is stored before the screen opens, so the label must end in zero
        // megabytes.
        ParamStore.getInstance().getParam().mCloudCapacity = 0; // the default when the platform names none
        Activity main = launchLoggedIn(PHONE, token);
        main.findViewById(R.id.main_workench_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) main.findViewById(R.id.workench_cv)).findViewWithTag("9").performClick(); // the data-online tile
        screen = startNext();
        String capacity = ((TextView) screen.findViewById(R.id.cloud_capacity_tv)).getText().toString();
        assertTrue(capacity, capacity.endsWith("/0.0MB"));
    }
}
