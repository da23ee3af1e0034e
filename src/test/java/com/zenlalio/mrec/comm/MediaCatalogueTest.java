/*
 * Tests the local media catalogue through three views at once: the typed lists that Constants
 * keeps statically, the rows in StorageFileCache, and the files on disk. Each test makes real
 * files with newFile, registers them with addFile or saveLastFile, then moves them through remark,
 * recycle, restore, delete or purge. It checks entry for list membership and row for database
 * state. As the asserts show, list 0 holds images, 1 videos, 2 audio, 4 marked files and 5 the
 * recycle bin. Because a scan from the app's start could change the same lists, newFile first
 * waits for any such scan to end.
 */
package com.zenlalio.mrec.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.database.greendao.a.StorageFileData;
import com.zenlalio.mrec.database.greendao.b.StorageFileCache;
import com.zenlalio.mrec.utils.DateFormatter;
import com.zenlalio.mrec.utils.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The local media catalogue: lists in Constants, rows in StorageFileCache, files on disk. */
@RunWith(RobolectricTestRunner.class)
public class MediaCatalogueTest {

    /**
     * Counts the files made, giving each newFile a distinct second in its name so no two names
     * collide.
     */
    private static int seq = 0;

    @Before
    public void setUp() {
        // row() queries StorageFileCache under "u1", the same name set here as the current user.
        ParamStore.getInstance().getParam().mUsername = "u1";
        ParamStore.getInstance().getParam().mAutoUpload = false;
    }

    /**
     * Waits for the file scan that the app's start runs on a thread of its own. A thread just
     * started shows no frame yet, so first every thread of this group is let show one.
     */
    public static void awaitStartScan() throws InterruptedException {
        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
        // Polls up to 100 times, 10 ms apart (about one second), while any thread in the caller's
        // group still shows an empty stack, i.e. has not yet run a frame that could be inspected.
        for (int i = 0; i < 100 && threads.entrySet().stream().anyMatch(t -> t.getValue().length == 0
                && t.getKey().getThreadGroup() == Thread.currentThread().getThreadGroup()); i++) {
            Thread.sleep(10);
            threads = Thread.getAllStackTraces();
        }
        // A thread whose stack holds a frame from a class named Constants$... is taken to be the
        // scan and joined for up to ten seconds; a thread with several such frames is joined more
        // than once, which returns at once after the first join ends.
        for (Map.Entry<Thread, StackTraceElement[]> thread : threads.entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(Constants.class.getName() + "$")) {
                    thread.getKey().join(10000);
                }
            }
        }
    }

    /**
     * A file named as the app names what it records (by its date format, here a second after the
     * last one), once the start's scan is over.
     */
    public static File newFile(String dir, String suffix) throws IOException, InterruptedException {
        awaitStartScan();
        // The name is a fixed base time plus seq seconds in the app's file date format, e.g. the
        // third file made in a run is two seconds after the base.
        File f = new File(dir, DateFormatter.formatDate(new Date(1704103200000L + 1000L * seq++), DateFormatter.defaultFileFormat) + suffix);
        FileOutputStream out = new FileOutputStream(f);
        // 300 bytes give each file a non-empty body on disk.
        out.write(new byte[300]);
        out.close();
        return f;
    }

    private static StorageFileData row(File f) {
        return StorageFileCache.getInstance().findFile("u1", f.getAbsolutePath());
    }

    /**
     * Linear search of one typed list by absolute path; null when the file is not in that list,
     * which the tests use to assert that a file left a list.
     */
    private static StorageFileInfo entry(int type, File f) {
        for (StorageFileInfo info : Constants.getFilesByType(type)) {
            if (info.getFilePath().equals(f.getAbsolutePath())) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void recordedFileEntersCatalogueAndDatabase() throws Exception {
        File video = newFile(Constants.getVideoDir(), ".MP4");
        // This single call is expected to add the video entry and its row and to store the path as
        // mLastFile, with no addFile before it.
        StorageUtils.saveLastFile(video.getAbsolutePath());

        assertTrue(entry(1, video) != null);
        assertEquals(1, row(video).getFileType());
        assertEquals(-1, row(video).getUploadPercent());
        assertEquals(video.getAbsolutePath(), ParamStore.getInstance().getParam().mLastFile);
    }

    @Test
    public void filesAreListedByType() throws Exception {
        File image = newFile(Constants.getSnapDir(), ".JPG");
        File video = newFile(Constants.getVideoDir(), ".MP4");
        File audio = newFile(Constants.getAudioDir(), ".WAV");
        // newFile only writes the file, so each one is registered in the catalogue here.
        Constants.addFile(image.getPath(), null);
        Constants.addFile(video.getPath(), null);
        Constants.addFile(audio.getPath(), null);

        // the remark dialog stores the remark and then updates the marked list
        StorageFileInfo remarked = entry(2, audio);
        remarked.setRemarkName("scene");
        Constants.updateMarkStatus(remarked);

        assertTrue(entry(0, image) != null);
        assertTrue(entry(1, video) != null);
        assertTrue(entry(2, audio) != null);
        assertNull(entry(3, video));
        assertTrue(entry(4, audio) != null);
        assertNull(entry(4, image));
        // A type number with no list behind it gives an empty list rather than null or an
        // exception.
        assertTrue(Constants.getFilesByType(9).isEmpty());
    }

    @Test
    public void recycleRestoreAndDeleteForGood() throws Exception {
        File kept = newFile(Constants.getSnapDir(), ".JPG");
        File dropped = newFile(Constants.getSnapDir(), ".JPG");
        Constants.addFile(kept.getPath(), null);
        Constants.addFile(dropped.getPath(), null);

        // the caller passes copies; the entries held in the lists are the ones moved
        assertTrue(Constants.deleteImages(new ArrayList<>(Arrays.asList(new StorageFileInfo(kept), new StorageFileInfo(dropped)))));
        assertNull(entry(0, kept));
        assertTrue(entry(5, kept) != null);
        // Recycling is expected to set upload status 1 in the row and to fill its md5.
        assertEquals(1, row(kept).getUploadStatus());
        assertFalse(row(kept).getMd5().isEmpty());

        // true restores: the entry goes back to list 0, leaves the bin, and the row's status
        // returns to 0.
        Constants.restoreOrDeleteRecycled(true, new ArrayList<>(Arrays.asList(entry(5, kept))));
        assertTrue(entry(0, kept) != null);
        assertNull(entry(5, kept));
        assertEquals(0, row(kept).getUploadStatus());

        // false deletes for good: the file leaves disk and bin, while its row stays with status 2.
        Constants.restoreOrDeleteRecycled(false, new ArrayList<>(Arrays.asList(entry(5, dropped))));
        assertFalse(dropped.exists());
        assertNull(entry(5, dropped));
        assertEquals(2, row(dropped).getUploadStatus());
    }

    @Test
    public void purgeRemovesOnlyRecycledFilesPastSevenDays() throws Exception {
        File expired = newFile(Constants.getAudioDir(), ".WAV");
        File recent = newFile(Constants.getAudioDir(), ".WAV");
        Constants.addFile(expired.getPath(), null);
        Constants.addFile(recent.getPath(), null);
        Constants.deleteAudios(new ArrayList<>(Arrays.asList(new StorageFileInfo(expired), new StorageFileInfo(recent))));
        // Only the expired entry's delete time is moved eight days back, written in the parse
        // format, so it alone passes the seven-day limit; recent keeps the time set by
        // deleteAudios.
        entry(5, expired).setDeleteTime(DateFormatter.formatDate(new Date(System.currentTimeMillis() - 8 * 86400000L),
                DateFormatter.defaultParseFormat));

        // The suspension flag is static state, so it is cleared here rather than assumed before
        // purging.
        Constants.setRecycleSuspended(false);
        Constants.purgeExpiredRecycle();

        assertFalse(expired.exists());
        assertNull(entry(5, expired));
        // A purge leaves the row with status 3, distinct from the 2 of a manual delete.
        assertEquals(3, row(expired).getUploadStatus());
        assertTrue(recent.exists());
        assertTrue(entry(5, recent) != null);
    }

    @Test
    public void scanRestoresRemarksAndRecycleStateAndFlagsVanishedFiles() throws Exception {
        File remarked = newFile(Constants.getSnapDir(), ".JPG");
        File recycled = newFile(Constants.getSnapDir(), ".JPG");
        File vanished = newFile(Constants.getSnapDir(), ".JPG");
        StorageFileInfo remark = new StorageFileInfo(remarked);
        remark.setRemarkContent("note");
        // Only this file is added with remark info, so only it is expected back in list 4 once the
        // scan rebuilds the lists.
        Constants.addFile(remarked.getPath(), remark);
        Constants.addFile(recycled.getPath(), null);
        Constants.addFile(vanished.getPath(), null);
        // Before the scan, one file is recycled, one is deleted from disk without telling the
        // catalogue, and one new file exists only on disk.
        Constants.deleteImages(new ArrayList<>(Arrays.asList(new StorageFileInfo(recycled))));
        assertTrue(vanished.delete());
        File fresh = newFile(Constants.getSnapDir(), ".JPG");

        // The scan runs on another thread; the loop polls for up to ten seconds until the remarked
        // file is back in list 4, taken as the sign the scan is done.
        Constants.startFileScan();
        long end = System.currentTimeMillis() + 10000;
        while (entry(4, remarked) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }

        assertEquals("note", entry(4, remarked).getRemarkContent());
        assertTrue(entry(5, recycled) != null);
        assertNull(entry(0, recycled));
        // A row whose file has vanished from disk is expected to get status 4.
        assertEquals(4, row(vanished).getUploadStatus());
        assertTrue(entry(0, fresh) != null);
        assertTrue(row(fresh) != null);
    }
}
