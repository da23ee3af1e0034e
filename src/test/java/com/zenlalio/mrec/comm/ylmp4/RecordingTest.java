/*
 * Exercises recording through Mp4Muxer segments in the video folder, the WAV recorder in the audio
 * folder, and RecordConfig built from LocalParam. setUp sets the user name, turns auto upload off
 * and waits for the catalogue's start scan before any file is made. Open recordings carry a ".t"
 * suffix. Closing one renames it, records it as the last file and adds it to the Constants file
 * lists, which listed searches by exact path.
 */
package com.zenlalio.mrec.comm.ylmp4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.zenlalio.mrec.comm.ylcamera.YCameraParam;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.MediaCatalogueTest;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.database.LocalParam;
import com.zenlalio.mrec.database.ParamStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

/** Video segments and audio recordings closed and handed to the media catalogue. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    @Before
    public void setUp() throws InterruptedException {
        ParamStore.getInstance().getParam().mUsername = "u1";
        ParamStore.getInstance().getParam().mAutoUpload = false;
        // the start's scan deletes open (".t") files
        MediaCatalogueTest.awaitStartScan();
    }

    /**
     * Linear search by exact path string.
     */
    private static boolean listed(java.util.List<StorageFileInfo> list, String path) {
        for (StorageFileInfo info : list) {
            if (info.getFilePath().equals(path)) return true;
        }
        return false;
    }

    /** Starts a muxer with both formats and queues one key frame of the given size. */
    private static Mp4Muxer muxerWithKeyFrame(String dir, int size) throws InterruptedException {
        Mp4Muxer muxer = new Mp4Muxer();
        muxer.startRecording(dir);
        muxer.setFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 1280), 0, null);
        muxer.setFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 32000, 2), 1, null);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, size, 0, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        muxer.writeVideoSample(info, new byte[size], size);
        File out = new File(muxer.getOutputPath());
        for (int i = 0; i < 500 && out.length() < size - 4; i++) Thread.sleep(20);
        return muxer;
    }

    @Test
    public void closedSegmentIsRenamedWithItsMapAndCatalogued() throws Exception {
        // 200 KiB lies above the 100 KiB size the next test shows being dropped.
        Mp4Muxer muxer = muxerWithKeyFrame(Constants.getVideoDir(), 200 * 1024);
        String temp = muxer.getOutputPath();
        assertTrue(temp.endsWith(".MP4.t"));
        String base = temp.substring(0, temp.length() - ".MP4.t".length());
        // An empty ".MAP.t" beside the segment shows that closing renames the map together with
        // the video.
        new File(base + ".MAP.t").createNewFile();

        muxer.stopMuxer(); // what the pack timer does at the end of a segment
        muxer.stopRecording();

        assertFalse(new File(temp).exists());
        assertTrue(new File(base + ".MP4").exists());
        assertTrue(new File(base + ".MAP").exists());
        // The final name, not the ".t" one, becomes the last file in LocalParam.
        assertEquals(base + ".MP4", ParamStore.getInstance().getParam().mLastFile);
        assertTrue(listed(Constants.getVideoFiles(), base + ".MP4"));
    }

    @Test
    public void segmentUnder100KiBIsDropped() throws Exception {
        File dir = new File(Constants.getVideoDir(), "small");
        dir.mkdirs();
        // A 50 KiB frame in its own folder, so the file count covers only this segment.
        Mp4Muxer muxer = muxerWithKeyFrame(dir.getPath() + "/", 50 * 1024);
        // Exactly one open file exists while recording.
        assertEquals(1, dir.list().length);

        muxer.stopRecording();

        // Stopping deletes the undersized segment, leaving the folder empty.
        assertEquals(0, dir.list().length);
    }

    @Test
    public void audioRecordingIsWrittenAsWavAndCatalogued() throws Exception {
        WavRecorder recorder = WavRecorder.getInstance();
        // 0 means the recording started.
        assertEquals(0, recorder.startRecord(Constants.getAudioDir(), null));
        assertTrue(recorder.isRecording());
        // Sleeping lets some audio be captured, so the data chunk is not empty.
        Thread.sleep(200);

        String path = recorder.stopRecord();

        assertTrue(path.endsWith(".WAV"));
        RandomAccessFile wav = new RandomAccessFile(path, "r");
        byte[] riff = new byte[4];
        wav.readFully(riff);
        // Offset 40 holds the data chunk size in the standard 44-byte WAV header, stored
        // little-endian, hence reverseBytes.
        wav.seek(40);
        int dataSize = Integer.reverseBytes(wav.readInt());
        assertEquals("RIFF", new String(riff));
        assertTrue(dataSize > 0);
        // The data size must equal the file length minus the 44-byte header, so the header was
        // updated on stop.
        assertEquals(wav.length() - 44, dataSize);
        wav.close();
        assertFalse(recorder.isRecording());
        assertTrue(listed(Constants.getAudioFiles(), path));
    }

    @Test
    public void recordConfigFollowsLocalParam() {
        LocalParam param = new LocalParam();
        param.yCameraParamBack = new YCameraParam();
        param.yCameraParamBack.mSupportPreviewSizes.addAll(Arrays.asList("640X480", "1280X720", "1920X1080"));
        // mVideoRes picks from the preview sizes by index: 1 gives "1280X720", so width 1280 and
        // height 720.
        param.mVideoRes = 1;
        param.mVideoQuality = 1;
        param.mVideoPacktime = 3;
        RecordConfig config = new RecordConfig();

        config.applyParam(param);

        assertEquals(1280, config.width);
        assertEquals(720, config.height);
        // With mVideoRes 1 and mVideoQuality 1 the bitrate is 2348000, and pack-time index 3 gives
        // 180.
        assertEquals(2348000, config.bitrate);
        assertEquals(180, config.packTime);
        assertEquals(Constants.getVideoDir(), config.outputPath);

        param.mVideoRes = 2;
        param.mVideoQuality = 0;
        param.mVideoPacktime = 9;
        config.applyParam(param);
        // The same config object is reused, and resolution 2 with quality 0 gives 4096000.
        assertEquals(4096000, config.bitrate);
        assertEquals(0, config.packTime); // unknown index: pack by file size
    }
}
