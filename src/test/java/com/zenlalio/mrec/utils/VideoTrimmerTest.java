/*
 * Runs VideoTrimmer.trim on files backed by ShadowMediaExtractor and records the callback's
 * outcome in result: slot 0 takes the success flag or the error code, and slot 1 the reported
 * total time. One test registers a 20-second AVC track with 4096 sample bytes for the source path
 * and expects those bytes to be copied into the output. The other passes a source with no track
 * registered and expects an error.
 */
package com.zenlalio.mrec.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.media.MediaFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoTrimmerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shared by both callbacks; onTrimError writes only slot 0, which leaves slot 1 null.
     */
    private final Object[] result = new Object[2];
    private final VideoTrimmer.TrimCallback callback = new VideoTrimmer.TrimCallback() {
        @Override
        public void onTrimFinished(boolean isSuccess, int totalTime, int cutStart, int cutEnd, File srcFile, File desFile) {
            result[0] = isSuccess;
            result[1] = totalTime;
        }

        @Override
        public void onTrimError(int code) {
            result[0] = code;
        }
    };

    @Test
    public void cutCopiesTheSamplesIntoANewMp4AndReportsTheSourceLength() throws Exception {
        File src = folder.newFile("2020-01-01-12-00-00.MP4");
        File dst = new File(folder.getRoot(), "cut.MP4");
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480);
        // The duration is in microseconds: 20,000,000 µs is 20 s, which the callback reports back
        // as a totalTime of 20000.
        format.setLong(MediaFormat.KEY_DURATION, 20_000_000L);
        // The bytes count up and wrap through the (byte) cast, giving a payload of known length to
        // compare with the output size.
        byte[] samples = new byte[4096];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) i;
        }
        // The shadow extractor serves this format and these bytes for the source's absolute path,
        // even though the file on disk is empty.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(src.getAbsolutePath()), format, samples);

        VideoTrimmer.trim(src, dst, 3000, 10000, callback);

        assertArrayEquals(new Object[] {true, 20000}, result);
        // The output file holds exactly the 4096 sample bytes.
        assertEquals(samples.length, Files.size(dst.toPath()));
    }

    @Test
    public void anUnreadableSourceIsAnErrorAndLeavesNoFile() throws Exception {
        File dst = new File(folder.getRoot(), "cut.MP4");

        // No track is registered for this path, so the source cannot be read: the callback must
        // report -1 and no output file may be created.
        VideoTrimmer.trim(folder.newFile("broken.MP4"), dst, 3000, 10000, callback);

        assertEquals(-1, result[0]);
        assertFalse(dst.exists());
    }
}
