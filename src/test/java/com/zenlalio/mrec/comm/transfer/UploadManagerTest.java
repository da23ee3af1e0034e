/*
 * Runs an Apache FtpServer on a free loopback port with one writable user and points LocalParam's
 * FTP and user fields at it. It registers with EventBus to record the percent of each
 * StorageFileEntry posted. Each test catalogues a video file, adds it to the Constants upload
 * queue, hands it to the UploadManager singleton, and waits until it leaves that queue. One test
 * checks a good upload landing under customer, user and date folders with its progress saved and
 * posted. The other checks that a refused login changes neither.
 */
package com.zenlalio.mrec.comm.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.database.LocalParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.database.greendao.b.StorageFileCache;
import com.zenlalio.mrec.ui.main.preview.storage.StorageActivityTest;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Cloud upload of a catalogued file to an FTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {

    @Rule
    public TemporaryFolder ftpRoot = new TemporaryFolder();

    private FtpServer server;
    /**
     * Written by whichever thread posts the event and read by the test thread, hence the
     * synchronized list.
     */
    private final List<Integer> posted = Collections.synchronizedList(new ArrayList<Integer>());

    @Before
    public void setUp() throws Exception {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the listener take any free port; the real one is read only after start.
        listener.setPort(0);
        serverFactory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("ftpuser");
        user.setPassword("secret");
        user.setHomeDirectory(ftpRoot.getRoot().getAbsolutePath());
        // The user needs write permission for the remote folders to be created and the file
        // stored.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        serverFactory.getUserManager().save(user);
        server = serverFactory.createServer();
        server.start();

        LocalParam param = ParamStore.getInstance().getParam();
        param.mUsername = "u1";
        param.mCustomerId = "c9";
        // Auto upload is off, so files reach the manager only through the tests' own enqueue
        // calls.
        param.mAutoUpload = false;
        param.mFTPServerIP = "127.0.0.1";
        // The bound port is known only once the server is running, and reaching the listener needs
        // the DefaultFtpServer cast.
        param.mFTPServerPort = ((DefaultFtpServer) server).getListener("default").getPort();
        param.mFTPServerUsername = "ftpuser";
        param.mFTPServerPassword = "secret";
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // The singleton manager is released after each test, before its server goes away.
        UploadManager.getInstance(RuntimeEnvironment.getApplication()).release();
        server.stop();
    }

    @Subscribe
    public void onEntry(StorageFileEntry entry) {
        posted.add(entry.storageInfo.getPercent());
    }

    private static void awaitDequeued(StorageFileInfo info) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 50 ms for up to 10 seconds; the assertion after it fails if the file is
        // still queued.
        while (Constants.getUploadQueue().contains(info) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse(Constants.getUploadQueue().contains(info));
    }

    @Test
    public void queuedFileIsUploadedToTheDateFolderWithProgress() throws Exception {
        StorageFileInfo info = StorageActivityTest.catalogued(Constants.getVideoDir(), ".MP4");
        Constants.enqueueUpload(info);
        // The file goes into both the Constants queue and the manager; awaitDequeued watches the
        // Constants queue.
        UploadManager.getInstance(RuntimeEnvironment.getApplication()).enqueueUpload(info);
        awaitDequeued(info);

        // The remote path is customer id, then user name, then the file's last-modified day in
        // local time as yyyyMMdd. With the values set here that is c9/u1/day/name.
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date(new File(info.getFilePath()).lastModified()));
        File remote = new File(ftpRoot.getRoot(), "c9/u1/" + day + "/" + info.getFileName());
        // Only lengths are compared, not content.
        assertEquals(new File(info.getFilePath()).length(), remote.length());
        assertEquals(100, info.getPercent());
        // The 100 is also stored in StorageFileCache, looked up by user name and local path.
        assertEquals(100, StorageFileCache.getInstance().findFile("u1", info.getFilePath()).getUploadPercent());
        // The last event posted carries 100, so subscribers see completion.
        assertEquals(Integer.valueOf(100), posted.get(posted.size() - 1));
    }

    @Test
    public void failedLoginLeavesTheProgressForTheNextScan() throws Exception {
        // A wrong password makes the server refuse the login.
        ParamStore.getInstance().getParam().mFTPServerPassword = "wrong";
        StorageFileInfo info = StorageActivityTest.catalogued(Constants.getVideoDir(), ".MP4");
        // Starting from 0 makes any progress written during the failed attempt visible.
        info.setPercent(0);
        Constants.enqueueUpload(info);
        UploadManager.getInstance(RuntimeEnvironment.getApplication()).enqueueUpload(info);
        awaitDequeued(info);

        assertEquals(0, info.getPercent());
        // Not a single progress event is posted when the login fails.
        assertTrue(posted.isEmpty());
    }
}
