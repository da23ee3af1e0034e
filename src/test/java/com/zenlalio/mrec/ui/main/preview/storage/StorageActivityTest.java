/*
 * Exercises the file manager screen on files created on disk and catalogued through Constants,
 * whose static lists the activity reads. setUp puts the username and delete password into the
 * shared LocalParam. Each test then creates its files before open() builds the activity, switches
 * tabs by clicking radio buttons, marks rows selected through the adapter's items, clicks action
 * icons and answers the latest alert dialog. Results are checked in the adapter's list, in the
 * static Constants lists, in StorageFileCache rows keyed by username and path, in toasts and in
 * intents the activity starts. Upload runs against a local FTP server, so tearDown waits for its
 * progress and then drains the main looper.
 */
package com.zenlalio.mrec.ui.main.preview.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.MediaCatalogueTest;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.comm.transfer.UploadManager;
import com.zenlalio.mrec.database.LocalParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.database.greendao.b.StorageFileCache;
import com.zenlalio.mrec.stub.StubFtpServer;
import com.zenlalio.mrec.ui.main.preview.storage.search.StorageSearchDataActivity;
import com.zenlalio.mrec.ui.view.adapter.FileInfoAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

/** The file manager: its six tabs, delete behind the password, the recycle bin, remarks, upload, share, search. */
@RunWith(RobolectricTestRunner.class)
public class StorageActivityTest {

    /**
     * Each test gets a new empty folder as the FTP server's root, removed after the test.
     */
    @Rule
    public TemporaryFolder ftpRoot = new TemporaryFolder();

    private ActivityController<StorageActivity> controller;
    private StorageActivity activity;

    @Before
    public void setUp() {
        LocalParam param = ParamStore.getInstance().getParam();
        param.mUsername = "u1";
        // The delete dialog accepts this password; any other text is refused.
        param.mPassword = "pw";
        // Auto upload is off, so the upload test starts its transfer from the upload button.
        param.mAutoUpload = false;
    }

    /**
     * Kept apart from setUp so each test catalogues its files before the activity is built and
     * lists them.
     */
    private void open() {
        controller = Robolectric.buildActivity(StorageActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws InterruptedException {
        // controller is null when a test fails before calling open().
        if (controller != null) {
            controller.pause().stop().destroy(); // leaves EventBus
        }
        Thread.sleep(50); // upload progress queued for the main thread
        // Runs the main-thread work posted by background tasks now, so it does not run inside the
        // next test.
        ShadowLooper.idleMainLooper();
    }

    /** A file named as the app names what it records, catalogued as the app catalogues it. */
    public static StorageFileInfo catalogued(String dir, String suffix) throws Exception {
        File f = MediaCatalogueTest.newFile(dir, suffix);
        // addFile sorts the path into one of the typed lists, so the loop below searches all
        // three.
        Constants.addFile(f.getPath(), null);
        // The info returned is the catalogue's own object, so changes the activity makes, such as
        // a remark or upload percent, show on it.
        for (int type = 0; type < 3; type++) {
            for (StorageFileInfo info : Constants.getFilesByType(type)) {
                if (info.getFilePath().equals(f.getPath())) {
                    return info;
                }
            }
        }
        // Reached only if the path is in none of the three lists.
        throw new AssertionError("not catalogued: " + f);
    }

    private ArrayList<StorageFileInfo> shown() {
        RecyclerView list = activity.findViewById(R.id.ft_storage_recycler);
        // These are the rows the activity acts on, which select relies on.
        return ((FileInfoAdapter) list.getAdapter()).getItems();
    }

    private void tab(int id) {
        activity.findViewById(id).performClick();
    }

    /** Selects the one shown row for the file, as its check box does. */
    private void select(StorageFileInfo info) {
        // Exactly one row ends up selected: every other row is cleared, including ones left
        // selected by earlier steps.
        for (StorageFileInfo row : shown()) {
            row.setSelectStatus(row.getFilePath().equals(info.getFilePath()));
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs what the click posted, such as a dialog or a list refresh, before the next
        // assertion.
        ShadowLooper.idleMainLooper();
    }

    private static void dialogButton(int id) {
        // The latest alert dialog is the one the last click opened.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void dialogText(int id, String text) {
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).setText(text);
    }

    /**
     * Rows are matched by path, since a list can hold another StorageFileInfo object for the same
     * file.
     */
    private static boolean has(ArrayList<StorageFileInfo> list, StorageFileInfo info) {
        for (StorageFileInfo row : list) {
            if (row.getFilePath().equals(info.getFilePath())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sixTabsListTheirFilesNewestFirst() throws Exception {
        // Each type gets two files created one after the other, so the second of each pair is the
        // newer.
        StorageFileInfo[] images = {catalogued(Constants.getSnapDir(), ".JPG"), catalogued(Constants.getSnapDir(), ".JPG")};
        StorageFileInfo[] videos = {catalogued(Constants.getVideoDir(), ".MP4"), catalogued(Constants.getVideoDir(), ".MP4")};
        StorageFileInfo[] audios = {catalogued(Constants.getAudioDir(), ".WAV"), catalogued(Constants.getAudioDir(), ".WAV")};

        open();
        tab(R.id.videoRb);
        assertNewestFirst(videos);
        // A row shows the file name without its ".MP4" suffix.
        assertRowShows(videos[1].getFileName().replace(".MP4", ""));
        assertFalse(has(shown(), images[0]));
        tab(R.id.audioRb);
        assertNewestFirst(audios);
        assertFalse(has(shown(), videos[0]));
        // No file has a remark, so this tab and the marked tab are only checked not to list the
        // file.
        tab(R.id.impRb);
        assertFalse(has(shown(), videos[0]));
        tab(R.id.imageRb);
        assertNewestFirst(images);
        assertFalse(has(shown(), audios[0]));
        tab(R.id.markRb);
        assertFalse(has(shown(), images[0]));
        tab(R.id.recycleRb);
        assertFalse(has(shown(), images[0]));
        // the recycle bin trades modify, upload and share for restore and select-all
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.recovery_ll).getVisibility());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.upload_ll).getVisibility());
    }

    @Test
    public void aVideoNotNamedByTimeIsListedToo() throws Exception {
        StorageFileInfo video = catalogued(Constants.getVideoDir(), ".MP4");
        // A video under a name not built from a time sits beside one that is; the video tab must
        // list both.
        File copied = new File(Constants.getVideoDir(), "site-visit-clip.MP4");
        // 300 bytes give the copied file a nonzero size.
        java.nio.file.Files.write(copied.toPath(), new byte[300]);
        Constants.addFile(copied.getPath(), null);
        try {
            open();
            tab(R.id.videoRb);
            assertTrue(has(shown(), video));
            assertTrue(has(shown(), new StorageFileInfo(copied)));
        } finally { // the other tests' lists start with files named by time
            // The static video list outlives the test, so the copied entry is removed from it by
            // path.
            Constants.getVideoFiles().removeIf(info -> info.getFilePath().equals(copied.getPath()));
            copied.delete();
        }
    }

    /** The first row, as laid out on the screen, shows this name and a size. */
    private void assertRowShows(String name) {
        // Idling lets the RecyclerView lay out, so child 0 exists and has a size.
        ShadowLooper.idleMainLooper();
        View row = ((RecyclerView) activity.findViewById(R.id.ft_storage_recycler)).getChildAt(0);
        TextView nameText = row.findViewById(R.id.file_name_tv);
        TextView sizeText = row.findViewById(R.id.file_size_tv);
        assertEquals(name, nameText.getText().toString());
        assertFalse(sizeText.getText().toString().isEmpty());
        // A positive width and a visible rectangle show the layout neither squeezes the name to
        // nothing nor hides it.
        assertTrue(nameText.getWidth() > 0 && nameText.getGlobalVisibleRect(new Rect()));
        assertTrue(sizeText.getWidth() > 0 && sizeText.getGlobalVisibleRect(new Rect()));
    }

    /** The tab's list starts with these two, the later one first. */
    private void assertNewestFirst(StorageFileInfo[] two) {
        // The later file, index 1 of the pair, must be row 0. Only two rows are read, so older
        // files left by earlier tests do not matter.
        assertEquals(two[1].getFilePath(), shown().get(0).getFilePath());
        assertEquals(two[0].getFilePath(), shown().get(1).getFilePath());
    }

    @Test
    public void deleteTakesThePasswordThenTheBinRestoresOrDeletesForGood() throws Exception {
        StorageFileInfo video = catalogued(Constants.getVideoDir(), ".MP4");
        open();
        tab(R.id.videoRb);
        click(R.id.delete_iv); // nothing selected: selection mode
        select(video);
        // With a row selected, the same icon opens the password dialog.
        click(R.id.delete_iv);
        dialogText(R.id.delete_pwd_et, "wrong");
        // A wrong password toasts password_err and the file stays listed; the retry below types
        // into the same latest dialog.
        dialogButton(R.id.sure_bt);
        assertEquals(activity.getString(R.string.password_err), ShadowToast.getTextOfLatestToast());
        assertTrue(has(shown(), video));

        dialogText(R.id.delete_pwd_et, "pw");
        dialogButton(R.id.sure_bt);
        assertFalse(has(shown(), video));
        // Moving to the bin sets status 1 on the cache row for this user and path; deleting for
        // good below sets 2.
        assertEquals(1, StorageFileCache.getInstance().findFile("u1", video.getFilePath()).getUploadStatus());

        tab(R.id.recycleRb);
        assertTrue(has(shown(), video));
        select(video);
        // Restore takes the file out of the bin and puts it back in Constants' video list.
        click(R.id.recovery_iv);
        assertFalse(has(shown(), video));
        assertTrue(has(Constants.getVideoFiles(), video));

        tab(R.id.videoRb);
        select(video);
        click(R.id.delete_iv);
        dialogText(R.id.delete_pwd_et, "pw");
        dialogButton(R.id.sure_bt);
        tab(R.id.recycleRb);
        select(video);
        // In the bin, delete asks for no password and removes the file from disk.
        click(R.id.delete_iv);
        assertFalse(has(shown(), video));
        assertFalse(new File(video.getFilePath()).exists());
        assertEquals(2, StorageFileCache.getInstance().findFile("u1", video.getFilePath()).getUploadStatus());
    }

    @Test
    public void remarkNeedsATitleWhenItHasContent() throws Exception {
        StorageFileInfo image = catalogued(Constants.getSnapDir(), ".JPG");
        open();
        select(image);
        // Opens the remark dialog, which has a title field and a content field.
        click(R.id.modify_iv);
        dialogText(R.id.content_et, "seen at the gate");
        // Content without a title is refused with remarkhint, and the file stays unmarked.
        dialogButton(R.id.sure_bt);
        assertEquals(activity.getString(R.string.remarkhint), ShadowToast.getTextOfLatestToast());
        assertFalse(has(Constants.getMarkedFiles(), image));

        dialogText(R.id.title_et, "gate");
        dialogButton(R.id.sure_bt);
        assertEquals("gate", image.getRemarkName());
        assertEquals("gate", StorageFileCache.getInstance().findFile("u1", image.getFilePath()).getFilePath());
        tab(R.id.markRb);
        assertTrue(has(shown(), image));
    }

    @Test
    public void uploadSendsTheSelectedFileToTheCloud() throws Exception {
        // The FTP and the web settings below both point at this one server's port.
        StubFtpServer server = new StubFtpServer(ftpRoot.getRoot(), "ftpuser", "secret", 0);
        try {
            LocalParam param = ParamStore.getInstance().getParam();
            param.mCustomerId = "c9";
            param.mFTPServerIP = "127.0.0.1";
            param.mFTPServerPort = server.getPort();
            param.mFTPServerUsername = "ftpuser";
            param.mFTPServerPassword = "secret";
            param.mWebHost = "127.0.0.1";
            param.mWebPort = server.getPort();
            param.mCloudCapacity = 100;
            StorageFileInfo audio = catalogued(Constants.getAudioDir(), ".WAV");
            open();
            ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            // The Wi-Fi info gets its type name "WIFI" set by reflection, since newInstance takes
            // no argument for it.
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
            shadowOf(connectivity).setActiveNetworkInfo(wifi);
            tab(R.id.audioRb);
            select(audio);
            click(R.id.upload_iv);
            dialogButton(R.id.sure_bt);
            // The toast is the count of queued files followed by file_upload, so one selected file
            // gives "1".
            assertEquals("1" + activity.getString(R.string.file_upload), ShadowToast.getTextOfLatestToast());

            // The transfer runs off the main thread, so the test polls the catalogued object's
            // percent for up to ten seconds.
            long end = System.currentTimeMillis() + 10000;
            while (audio.getPercent() != 100 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertEquals(100, audio.getPercent());
        } finally {
            // Released in finally so a failed assertion does not leave the upload manager or the
            // server running into later tests.
            UploadManager.getInstance(RuntimeEnvironment.getApplication()).release();
            server.stop();
        }
    }

    @Test
    public void shareSendsOneFile() throws Exception {
        StorageFileInfo image = catalogued(Constants.getSnapDir(), ".JPG");
        // A second image lets two rows be selected for the refusal at the end.
        StorageFileInfo other = catalogued(Constants.getSnapDir(), ".JPG");
        open();
        select(image);
        click(R.id.share_iv);
        // Robolectric records the started intent; one selected image is sent as ACTION_SEND with
        // an image type and its file Uri.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        assertEquals(Uri.fromFile(new File(image.getFilePath())), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        for (StorageFileInfo row : shown()) {
            // Two rows selected; share accepts only one and toasts select_only_one.
            row.setSelectStatus(row == image || row.getFilePath().equals(other.getFilePath()));
        }
        click(R.id.share_iv);
        assertEquals(activity.getString(R.string.select_only_one), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFindsByNameOrRemark() throws Exception {
        StorageFileInfo video = catalogued(Constants.getVideoDir(), ".MP4");
        StorageFileInfo noted = catalogued(Constants.getVideoDir(), ".MP4");
        // The remark is set on the catalogue object, so the search can find this file by remark
        // alone.
        noted.setRemarkName("harbour");
        open();
        tab(R.id.videoRb);
        click(R.id.search_tv);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The video tab passes type 1 to the search screen.
        assertEquals(1, intent.getIntExtra("type", -1));

        // The search screen is built from the captured intent, so it receives the same type.
        ActivityController<StorageSearchDataActivity> searchScreen = Robolectric.buildActivity(StorageSearchDataActivity.class, intent).setup();
        StorageSearchDataActivity search = searchScreen.get();
        EditText key = search.findViewById(R.id.search_et);
        RecyclerView list = search.findViewById(R.id.search_rv);
        // The result list follows the text as it changes; "harb" matches only the remark, no file
        // name.
        key.setText("harb");
        ArrayList<StorageFileInfo> found = ((FileInfoAdapter) list.getAdapter()).getItems();
        assertEquals(1, found.size());
        assertEquals(noted.getFilePath(), found.get(0).getFilePath());

        // The name without its four-character suffix matches this file and not the other one.
        key.setText(video.getFileName().substring(0, video.getFileName().length() - 4));
        found = ((FileInfoAdapter) list.getAdapter()).getItems();
        assertTrue(has(found, video) && !has(found, noted));

        // a remark from the second match's info lands on that file, not on the first
        key.setText(""); // every video; noted, the newest, first
        ShadowLooper.idleMainLooper();
        // Row 1 is video, since noted is newest and first; file_imginfo_rl opens the remark dialog
        // for that row's file.
        list.getChildAt(1).findViewById(R.id.file_imginfo_rl).performClick();
        dialogText(R.id.title_et, "pier");
        dialogButton(R.id.sure_bt);
        assertEquals("pier", video.getRemarkName());
        assertEquals("harbour", noted.getRemarkName());
        // The search screen has its own controller, so it is torn down here rather than in
        // tearDown.
        searchScreen.pause().stop().destroy();
    }
}
