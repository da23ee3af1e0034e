/*
 * Serves a temporary home folder with StubFtpServer on loopback and drives FtpDownloadManager
 * through its listener. The listener turns each callback into a line of text on a blocking queue,
 * which next reads in order. setUp builds the tree, installs the listener, starts the manager's
 * handler and connects, and every test begins only after a connect result of 1. The tests then
 * list a folder, download one file into a local folder, and delete remote files through
 * checkFiles.
 */
package com.zenlalio.mrec.comm.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlalio.mrec.stub.StubFtpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.net.ftp.FTPFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The body-camera file browser's FTP jobs, against an FTP server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class FtpDownloadManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Callbacks can arrive on a thread other than the test's; the blocking queue lets next wait
     * for them.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private StubFtpServer server;
    private FtpDownloadManager manager;
    private File mp4;
    /**
     * 5000 random bytes from a fixed seed, written as the content of all three files so a download
     * can be compared byte for byte.
     */
    private final byte[] video = new byte[5000];

    @Before
    public void setUp() throws Exception {
        mp4 = new File(tmp.getRoot(), "home/MP4");
        assertTrue(new File(mp4, "20240102").mkdirs());
        assertTrue(new File(mp4, "other").mkdirs());
        new Random(1).nextBytes(video);
        Files.write(new File(mp4, "20240102120000.MP4").toPath(), video);
        Files.write(new File(mp4, "20240102120500.JPG").toPath(), video);
        // notes.txt and the "other" folder sit beside the dated names so that the listing shows
        // which entries are left out.
        Files.write(new File(mp4, "notes.txt").toPath(), video);
        // Port 0 lets the server take a free port, read back through getPort. The "home" folder is
        // the server root, so "/MP4/" maps to tmp/home/MP4.
        server = new StubFtpServer(new File(tmp.getRoot(), "home"), "ftp", "ftp", 0);

        manager = new FtpDownloadManager("127.0.0.1", server.getPort());
        manager.setListener(new FtpDownloadManager.FtpDownloadListener() {
            public void onConnectResult(int result) { events.add("connect " + result); }
            public void onListResult(String path, ArrayList<FTPFile> files) {
                ArrayList<String> names = new ArrayList<>();
                for (FTPFile f : files) names.add(f.getName());
                // Names are sorted so the expected line does not depend on the order the server
                // lists them in.
                java.util.Collections.sort(names);
                events.add("list " + path + " " + names);
            }
            public void onDownloadProgress(String name, long down, long size, long code) {
                // Only completion (100) and negative codes are queued, so the number of
                // intermediate progress calls cannot change the expected sequence.
                if (code == 100 || code < 0) events.add("progress " + code + " " + down + "/" + size);
            }
            public void onCheckResult(String name, int state, int index, int total) {
                events.add("check " + name + " " + state + " " + index + "/" + total);
            }
        });
        // The handler is set up before the connect job is scheduled, and every job in these tests
        // runs after it.
        manager.initHandler();
        manager.scheduleConnect();
        assertEquals("connect 1", next());
    }

    @After
    public void tearDown() {
        manager.quit();
        server.stop();
    }

    private String next() throws InterruptedException {
        // poll gives null after 10 seconds, so a missing event fails as a mismatch instead of
        // hanging the test.
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void listsMediaAndDateFoldersThenDownloads() throws Exception {
        manager.listDirectory("/MP4/");
        // The listing holds only the date-named folder and the .MP4 and .JPG files; "other" and
        // notes.txt are absent.
        assertEquals("list /MP4/ [20240102, 20240102120000.MP4, 20240102120500.JPG]", next());

        File local = tmp.newFolder("local");
        FTPFile file = new FTPFile();
        file.setName("20240102120000.MP4");
        // Only the name is set on the FTPFile; the remote folder and the local folder are passed
        // separately.
        manager.downloadFile(file, "/MP4", local.getPath());
        assertEquals("progress 100 5000/5000", next());
        assertArrayEquals(video, Files.readAllBytes(new File(local, "20240102120000.MP4").toPath()));
        // Once the download completes, no file with ".tmp" appended to the name remains beside the
        // result.
        assertFalse(new File(local, "20240102120000.MP4.tmp").exists());
    }

    @Test
    public void checkFilesDeletesRemoteFilesOneByOne() throws Exception {
        manager.checkFiles("/MP4", new ArrayList<>(Arrays.asList("20240102120500.JPG", "gone.JPG")));
        // Results come in list order, with index and total. The existing JPG reports state 1 and
        // is deleted; the absent name reports 0.
        assertEquals("check 20240102120500.JPG 1 0/2", next());
        assertEquals("check gone.JPG 0 1/2", next());
        assertFalse(new File(mp4, "20240102120500.JPG").exists());
    }
}
