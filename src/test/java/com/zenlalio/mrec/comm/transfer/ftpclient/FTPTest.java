/*
 * Starts StubFtpServer on a free loopback port over a temporary home folder, and each test gets a
 * freshly connected FTP client that tearDown logs out. The tests cover uploadResumable from
 * scratch and after a partial remote copy, and downloadFile both new and resumed from the local
 * file's length. They also cover recursive folder download with downloadRemoteFile, cancelling an
 * upload, non-ASCII names and refused transfers. Relative remote names resolve inside the folder
 * makeRemoteDirs last created.
 */
package com.zenlalio.mrec.comm.transfer.ftpclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlalio.mrec.stub.StubFtpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cloud upload and the resume rules of FTP, against an FTP server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class FTPTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private StubFtpServer server;
    private FTP ftp;
    private File home;
    /**
     * 1000 random bytes from a fixed seed keep percentages exact: 300 bytes already sent is 30.
     */
    private final byte[] data = new byte[1000];

    @Before
    public void setUp() throws Exception {
        home = tmp.newFolder("home");
        new Random(2).nextBytes(data);
        server = new StubFtpServer(home, "user", "secret", 0);
        ftp = new FTP("127.0.0.1", "user", "secret", server.getPort());
        // Each test starts already logged in.
        ftp.connect();
    }

    @After
    public void tearDown() throws Exception {
        ftp.logout();
        server.stop();
    }

    @Test
    public void uploadsIntoNewDateFolderAndSkipsACompleteFile() throws Exception {
        File local = tmp.newFile("a.MP4");
        Files.write(local.toPath(), data);
        // Creates every missing level of the path and reports true.
        assertTrue(ftp.makeRemoteDirs("/c1/u1/20240102"));
        List<Integer> progress = new ArrayList<>();
        // The lambda collects each percent reported during the upload, and the last one must be
        // 100.
        assertEquals(FTP.UploadStatus.Upload_New_File_Success, ftp.uploadResumable(local, "/c1/u1/20240102/a.MP4", progress::add));
        assertArrayEquals(data, Files.readAllBytes(new File(home, "c1/u1/20240102/a.MP4").toPath()));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        // "a.MP4" resolves inside /c1/u1/20240102. The remote copy already holds all 1000 bytes,
        // so nothing is sent and File_Exits is returned.
        assertEquals(FTP.UploadStatus.File_Exits, ftp.uploadResumable(local, "a.MP4", progress::add));
    }

    @Test
    public void resumesAPartialUploadAndAPartialDownload() throws Exception {
        File local = tmp.newFile("b.MP4");
        Files.write(local.toPath(), data);
        assertTrue(ftp.makeRemoteDirs("/c1/u1/20240103"));
        // Places the first 300 bytes directly on the server, as a broken upload would leave them.
        Files.write(new File(home, "c1/u1/20240103/b.MP4").toPath(), Arrays.copyOf(data, 300));
        List<Integer> progress = new ArrayList<>();
        assertEquals(FTP.UploadStatus.Upload_From_Break_Success, ftp.uploadResumable(local, "b.MP4", progress::add));
        // The first report is 30, so the upload resumed at byte 300 of 1000 instead of restarting.
        assertEquals(Integer.valueOf(30), progress.get(0));
        assertArrayEquals(data, Files.readAllBytes(new File(home, "c1/u1/20240103/b.MP4").toPath()));

        File partial = new File(tmp.getRoot(), "b.MP4.tmp");
        // A 400-byte local partial file; the download continues from its length.
        Files.write(partial.toPath(), Arrays.copyOf(data, 400));
        assertEquals(FTP.DownloadStatus.Download_From_Break_Success, ftp.downloadFile("/c1/u1/20240103/b.MP4", partial.getPath(), null));
        assertArrayEquals(data, Files.readAllBytes(partial.toPath()));
        // The local file now holds all 1000 bytes, as many as the remote one, and this equal size
        // is reported as Local_Bigger_Remote.
        assertEquals(FTP.DownloadStatus.Local_Bigger_Remote, ftp.downloadFile("/c1/u1/20240103/b.MP4", partial.getPath(), null));
    }

    @Test
    public void downloadsAFileUnderOneHundredBytesNewAndResumed() throws Exception {
        Files.write(new File(home, "small.JPG").toPath(), Arrays.copyOf(data, 50));
        File local = new File(tmp.getRoot(), "small.JPG.tmp");
        List<Long> percents = new ArrayList<>();
        FTP.DownloadProgressListener listener = (path, downloaded, total, percent) -> percents.add(percent);
        assertEquals(FTP.DownloadStatus.Download_New_Success, ftp.downloadFile("/small.JPG", local.getPath(), listener));
        // With only 50 bytes, where one percent is less than a byte, the last report still reaches
        // 100.
        assertEquals(Long.valueOf(100), percents.get(percents.size() - 1));
        Files.write(local.toPath(), Arrays.copyOf(data, 20));
        // 20 bytes are kept locally and the other 30 are fetched, giving the 50-byte original.
        assertEquals(FTP.DownloadStatus.Download_From_Break_Success, ftp.downloadFile("/small.JPG", local.getPath(), listener));
        assertArrayEquals(Arrays.copyOf(data, 50), Files.readAllBytes(local.toPath()));
    }

    @Test
    public void downloadsAFolderWithASubfolderAndTheFilesAfterIt() throws Exception {
        assertTrue(new File(home, "d/a").mkdirs());
        Files.write(new File(home, "d/a/x.JPG").toPath(), Arrays.copyOf(data, 10));
        Files.write(new File(home, "d/b.JPG").toPath(), Arrays.copyOf(data, 20));
        File local = tmp.newFolder("local");
        // Takes the remote parent "/", the folder name "d" and a local target, and recreates the
        // folder as local/d.
        ftp.downloadRemoteFile("/", "d", local.getPath());
        // Both the file inside subfolder "a" and the file "b.JPG" beside it arrive, so the walk
        // continues after descending.
        assertArrayEquals(Arrays.copyOf(data, 10), Files.readAllBytes(new File(local, "d/a/x.JPG").toPath()));
        assertArrayEquals(Arrays.copyOf(data, 20), Files.readAllBytes(new File(local, "d/b.JPG").toPath()));
    }

    @Test
    public void aCancelledUploadLeavesTheNextUploadItsOwnReply() throws Exception {
        File first = tmp.newFile("g.MP4");
        File second = tmp.newFile("h.MP4");
        Files.write(first.toPath(), data);
        Files.write(second.toPath(), data);
        // The callback cancels on the first progress report. A second upload over the same
        // connection then succeeds, so the cancelled transfer's server reply is not taken as the
        // next one's.
        assertEquals(FTP.UploadStatus.USER_CANCEL, ftp.uploadResumable(first, "g.MP4", progress -> ftp.cancelUpload()));
        assertEquals(FTP.UploadStatus.Upload_New_File_Success, ftp.uploadResumable(second, "h.MP4", progress -> { }));
        assertArrayEquals(data, Files.readAllBytes(new File(home, "h.MP4").toPath()));
    }

    @Test
    public void aChineseNameUploadsAndDownloadsUnderItself() throws Exception {
        File local = tmp.newFile("现场.MP4");
        Files.write(local.toPath(), data);
        // The non-ASCII name must reach the server unchanged, both for the upload and for the
        // download path below.
        assertEquals(FTP.UploadStatus.Upload_New_File_Success, ftp.uploadResumable(local, "现场.MP4", progress -> { }));
        assertArrayEquals(data, Files.readAllBytes(new File(home, "现场.MP4").toPath()));
        File down = new File(tmp.getRoot(), "现场.MP4.tmp");
        assertEquals(FTP.DownloadStatus.Download_New_Success, ftp.downloadFile("/现场.MP4", down.getPath(), null));
        assertArrayEquals(data, Files.readAllBytes(down.toPath()));
    }

    @Test
    public void aTransferTheServerRefusesFails() throws Exception {
        // a folder holding one file lists as that file, but the server sends or takes no folder
        assertTrue(new File(home, "one").mkdir());
        Files.write(new File(home, "one/x.JPG").toPath(), data);
        File down = new File(tmp.getRoot(), "one.tmp");
        // "/one" is a folder, so fetching it as a file ends in Download_New_Failed.
        assertEquals(FTP.DownloadStatus.Download_New_Failed, ftp.downloadFile("/one", down.getPath(), null));
        assertTrue(new File(home, "two").mkdir());
        File local = tmp.newFile("two");
        Files.write(local.toPath(), data);
        // The remote name "two" is a folder, so storing a file under it ends in
        // Upload_New_File_Failed.
        assertEquals(FTP.UploadStatus.Upload_New_File_Failed, ftp.uploadResumable(local, "two", progress -> { }));
    }

    @Test
    public void aFolderWithAnEntryThatFailsIsNotReportedAsDone() throws Exception {
        assertTrue(new File(home, "k").mkdir());
        // A symbolic link to a file that does not exist, so a.JPG is listed but cannot be sent.
        Files.createSymbolicLink(new File(home, "k/a.JPG").toPath(), new File(home, "gone.JPG").toPath());
        Files.write(new File(home, "k/b.JPG").toPath(), data);
        TransferResult result = ftp.downloadRemoteFile("/", "k", tmp.newFolder("local").getPath());
        assertArrayEquals(data, Files.readAllBytes(new File(tmp.getRoot(), "local/k/b.JPG").toPath()));
        // b.JPG still arrives after a.JPG fails, yet the result's text carries Success:false.
        assertTrue(result.toString().contains("Success:false"));
    }
}
