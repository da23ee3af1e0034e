/*
 * Tests the preview tab's capture paths under Robolectric. Each test stores an identity, starts
 * the platform, logs in and takes the first fragment as the PreviewFragment. Robolectric draws no
 * GL and its camera produces no data, so tests bind a SurfaceTexture through the presenter
 * themselves, feed a JPEG or preview frames into the camera's callbacks, and add codecs through
 * DeviceEncoder and addEncoders. Results are checked through toasts, the last-file param, files on
 * disk and the file catalogue (Constants' lists and StorageFileCache). addCamera and closeCamera
 * reset the CameraController singleton around each test, with a back camera registered as id 0.
 */
package com.zenlalio.mrec.ui.main.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.zenlalio.mrec.LauncherTest;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.comm.ylcamera.CameraController;
import com.zenlalio.mrec.comm.ylmp4.Mp4Recorder;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.database.greendao.b.StorageFileCache;
import com.zenlalio.mrec.ui.main.preview.set.SetActivity;
import com.zenlalio.mrec.ui.main.preview.storage.StorageActivity;
import com.zenlalio.mrec.ui.main.preview.storage.player.YLVideoPlayerView;
import com.zenlalio.mrec.ui.view.adapter.FileInfoViewHolder;
import com.zenlalio.mrec.utils.RecordFileNamer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/** The preview tab, the first tab of a logged-in start. */
@RunWith(RobolectricTestRunner.class)
public class PreviewFragmentTest extends LauncherTest {
    /**
     * Used to log in and as the owner key when looking files up in StorageFileCache.
     */
    private static final String PHONE = "13800138000";
    private Activity main;
    private PreviewFragment preview;

    @Before
    public void addCamera() {
        // the camera controller of a fresh process, not one an earlier test left on another camera
        ReflectionHelpers.setStaticField(CameraController.class, "instance", null);
        // Only a back camera at id 0 exists by default; the flash test adds a front camera later.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** A logged-in start with this identity, on its first tab. */
    private void startTab(Constants.IDENTITY identity) throws Exception {
        // The identity is stored before launch so the tab is built for it. ADMIN is what shows the
        // file manager.
        ParamStore.getInstance().getParam().mIdentity = identity.ordinal();
        startPlatform(0);
        main = launchLoggedIn(PHONE, registerAndLogIn(PHONE, "secret1"));
        // Assumes fragment 0 is the preview tab; isVisible confirms it is the tab shown.
        preview = (PreviewFragment) ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0);
        assertTrue(preview.isVisible());
    }

    @After
    public void closeCamera() {
        // Stops capture before dropping the singleton so the next test's controller does not find
        // a camera still capturing.
        CameraController.getInstance().stopCapture();
        ReflectionHelpers.setStaticField(CameraController.class, "instance", null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    /**
     * Matches paths exactly; a file listed under another spelling of the same path would not
     * count.
     */
    private static boolean listed(List<StorageFileInfo> files, String path) {
        for (StorageFileInfo info : files) {
            if (info.getFilePath().equals(path)) return true;
        }
        return false;
    }

    @Test
    public void aSnapshotEntersTheCatalogue() throws Exception {
        startTab(Constants.IDENTITY.USER);
        // what the GL surface does once it is created (Robolectric draws no GL)
        assertTrue(preview.presenter.bindSurface(new SurfaceTexture(false), main));
        click(R.id.snap);

        // the camera hands over its JPEG, as the hardware would (Robolectric's camera takes none)
        Camera camera = ReflectionHelpers.getField(CameraController.getInstance(), "camera");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 64x48 JPEG at quality 90 is passed to the JPEG callback the snap's takePicture stored
        // on the camera.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ((Camera.PictureCallback) ReflectionHelpers.getField(camera, "mJpegCallback")).onPictureTaken(jpeg.toByteArray(), camera);

        waitFor(() -> main.getString(R.string.snap_suc).equals(ShadowToast.getTextOfLatestToast()));
        // the toast is posted before the picture is catalogued
        waitFor(() -> {
            String picture = ParamStore.getInstance().getParam().mLastFile;
            // The picture must lie under the snap directory and be listed among files of type 0.
            return picture != null && picture.startsWith(Constants.getSnapDir()) && listed(Constants.getFilesByType(0), picture);
        });
    }

    @Test
    public void anAudioRecordingEntersTheCatalogueAsWav() throws Exception {
        startTab(Constants.IDENTITY.USER);
        click(R.id.audio);
        assertEquals(main.getString(R.string.start_aud_rec), ShadowToast.getTextOfLatestToast());
        // The 200 ms pause lets recording run briefly between start and stop.
        Thread.sleep(200);
        click(R.id.audio);
        assertEquals(main.getString(R.string.stop_aud_rec), ShadowToast.getTextOfLatestToast());
        String audio = ParamStore.getInstance().getParam().mLastFile;
        // The recording is named with an upper-case .WAV extension and listed among files of type
        // 2.
        assertTrue(audio.endsWith(".WAV"));
        assertTrue(listed(Constants.getFilesByType(2), audio));
    }

    @Test
    public void theFileManagerAndTheSettingsOpenFromTheTabButSettingsWaitForAPendingSnap() throws Exception {
        startTab(Constants.IDENTITY.ADMIN);
        click(R.id.storage);
        assertEquals(StorageActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(R.id.pre_set_cb);
        assertEquals(SetActivity.class.getName(), nextStarted().getComponent().getClassName());

        assertTrue(preview.presenter.bindSurface(new SurfaceTexture(false), main));
        // With a snap pending and no JPEG delivered, settings must refuse with the snapping toast
        // and start nothing.
        click(R.id.snap);
        click(R.id.pre_set_cb);
        assertEquals(main.getString(R.string.snaping), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void onlyAnAdminSeesTheFileManager() throws Exception {
        startTab(Constants.IDENTITY.USER);
        // For the USER identity the storage row is hidden.
        assertFalse(main.findViewById(R.id.rl_storage).isShown());
    }

    /**
     * The phone's encoder as the host plays it: Robolectric's codec hands on the flags it is given,
     * where a device's encoder gives its codec config first and then marks sync frames.
     */
    @Implements(MediaCodec.class)
    public static class DeviceEncoder extends ShadowMediaCodec {
        /**
         * Per codec instance: the first queued buffer is flagged as codec config and every later
         * one as a key frame, whatever flags the app passed.
         */
        private boolean configGiven;

        @Implementation
        protected void native_queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
            super.native_queueInputBuffer(index, offset, size, presentationTimeUs,
                    configGiven ? MediaCodec.BUFFER_FLAG_KEY_FRAME : MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
            configGiven = true;
        }
    }

    /**
     * The host's encoders for the camera's preview frames: they take a whole frame (Robolectric's
     * buffers hold 512 bytes) and give out a sixteenth of it. Returns the frame's size.
     */
    public static int addEncoders(Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // YUV 4:2:0 size: a 640x480 preview gives 640*480*3/2 = 460800 bytes.
        int frame = size.width * size.height * 3 / 2;
        // Limits the input to its first sixteenth and copies that out, so a 460800-byte frame
        // yields 28800 bytes.
        ShadowMediaCodec.CodecConfig.Codec encode = (in, out) -> out.put(in.limit(in.position() + in.remaining() / 16));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(frame, frame, encode));
        // The audio encoder takes and gives 4096-byte buffers with the same sixteenth-sized
        // output.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, encode));
        return frame;
    }

    /** Seeks the player and presses its cut button there. */
    private static void cutAt(Activity player, int ms) {
        ((SimpleExoPlayer) ((YLVideoPlayerView) player.findViewById(R.id.video_play_container_exo)).getPlayer()).seekTo(ms);
        shadowOf(Looper.getMainLooper()).idle();
        player.findViewById(R.id.exo_videocut).performClick();
    }

    /**
     * From the record button to a segment on disk and in the catalogue, then into the player from
     * the file manager, which captures a frame of it and cuts it. (RecordFileNamer's blanked literals
     * put the cut's name under the working directory.)
     */
    @Test
    @Config(shadows = DeviceEncoder.class)
    public void aRecordingWritesItsMp4SegmentThatThePlayerCapturesAndCuts() throws Exception {
        startTab(Constants.IDENTITY.ADMIN);
        assertTrue(preview.presenter.bindSurface(new SurfaceTexture(false), main));
        click(R.id.record);
        // Without registered disk statistics the free-space check fails and recording does not
        // start.
        assertEquals(main.getString(R.string.space_notenough), ShadowToast.getTextOfLatestToast());

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19); // 2 GiB free
        Camera camera = ReflectionHelpers.getField(CameraController.getInstance(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int frame = addEncoders(camera);
        click(R.id.record);
        assertEquals(main.getString(R.string.rec_start), ShadowToast.getTextOfLatestToast());
        // a locked screen ignores the buttons
        click(R.id.pre_lockscreen_cb);
        click(R.id.record);
        assertTrue(Mp4Recorder.getInstance().getRecordMode() >= 0);
        click(R.id.pre_lockscreen_cb);

        // the camera hands over its preview frames until the open segment holds over 100 KiB
        File videoDir = new File(Constants.getVideoDir());
        // Each wait iteration pushes one frame. The open segment carries a .MP4.t name until it is
        // closed, and the loop ends once exactly one such file exceeds 100 KiB.
        waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(new byte[frame]);
            File[] open = videoDir.listFiles((dir, name) -> name.endsWith(".MP4.t"));
            return open.length == 1 && open[0].length() > 100 * 1024;
        });
        // Stopping renames the segment to .MP4 in the video directory, leaves no .t file and
        // catalogues it as type 1.
        click(R.id.record);
        assertEquals(main.getString(R.string.rec_end), ShadowToast.getTextOfLatestToast());
        assertTrue(Mp4Recorder.getInstance().getRecordMode() < 0);
        String video = ParamStore.getInstance().getParam().mLastFile;
        assertEquals(videoDir, new File(video).getParentFile());
        assertTrue(video.endsWith(".MP4") && new File(video).length() > 100 * 1024);
        assertEquals(0, videoDir.listFiles((dir, name) -> name.endsWith(".t")).length);
        assertEquals(1, StorageFileCache.getInstance().findFile(PHONE, video).getFileType());
        assertTrue(listed(Constants.getVideoFiles(), video));

        // the host's player and extractor read the segment as a minute of video
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaFormat track = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, size.width, size.height);
        track.setLong(MediaFormat.KEY_DURATION, 60_000_000L);
        byte[] samples = Files.readAllBytes(new File(video).toPath());
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), track, samples);
        click(R.id.storage);
        Activity storage = startNext();
        storage.findViewById(R.id.videoRb).performClick();
        RecyclerView list = storage.findViewById(R.id.ft_storage_recycler);
        // A RecyclerView binds view holders only during layout, so it is measured and laid out at
        // 480x800 before row 0 is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ((FileInfoViewHolder) list.findViewHolderForAdapterPosition(0)).imageLayout.performClick();
        Activity player = startNext();
        shadowOf(Looper.getMainLooper()).idle();
        YLVideoPlayerView playerView = player.findViewById(R.id.video_play_container_exo);
        assertEquals(new File(video).getName(), ((TextView) player.findViewById(R.id.title_tv)).getText().toString());

        // the video surface has its texture once the first frame is drawn
        ReflectionHelpers.setField(playerView.getVideoSurfaceView(), "mSurface", new SurfaceTexture(false));
        // The capture's expected path is computed before the tap so the written file can be
        // checked and looked up in the catalogue.
        File picture = new File(RecordFileNamer.generateRecordFileName(true, null, video));
        player.findViewById(R.id.player_piccut_iv).performClick();
        assertEquals(player.getString(R.string.pic_cut_suc), ShadowToast.getTextOfLatestToast());
        assertTrue(picture.length() > 0);
        assertTrue(StorageFileCache.getInstance().findFile(PHONE, picture.getAbsolutePath()) != null);

        File cut = new File(RecordFileNamer.generateRecordFileName(false, null, video));
        // the cut's folder under the working directory, which a phone's storage would hold
        File made = cut.getAbsoluteFile().getParentFile();
        while (!made.getParentFile().exists()) {
            made = made.getParentFile();
        }
        boolean fresh = !made.exists();
        cut.getAbsoluteFile().getParentFile().mkdirs();
        try {
            // The first tap marks the start at 5 s and shows the cut panel. A 1 s span is refused
            // with the limit toast, while ending at 15 s completes the cut and hides the panel.
            cutAt(player, 5000);
            assertEquals(View.VISIBLE, player.findViewById(R.id.ll_cut_show).getVisibility());
            cutAt(player, 6000);
            assertEquals(player.getString(R.string.player_video_cut_limit), ShadowToast.getTextOfLatestToast());
            cutAt(player, 15000);
            waitFor(() -> player.findViewById(R.id.ll_cut_show).getVisibility() == View.GONE);
            // The extractor hands over every sample, so the cut file must equal the segment's
            // bytes.
            assertArrayEquals(samples, Files.readAllBytes(cut.toPath()));
            assertTrue(StorageFileCache.getInstance().findFile(PHONE, cut.getAbsolutePath()) != null);
        } finally {
            cut.delete();
            if (fresh) {
                try (Stream<Path> paths = Files.walk(made.toPath())) {
                    // Reverse order visits children before their parents, so each directory is
                    // already empty when it is deleted.
                    paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                }
            }
        }
    }

    @Test
    public void theFlashButtonTurnsTheTorchOnAndOffOnTheBackCameraOnly() throws Exception {
        startTab(Constants.IDENTITY.USER);
        assertTrue(preview.presenter.bindSurface(new SurfaceTexture(false), main));
        Camera camera = ReflectionHelpers.getField(CameraController.getInstance(), "camera");
        // On the back camera the flash button switches the torch on, then off.
        click(R.id.pre_flash_cb);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        click(R.id.pre_flash_cb);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        // A front camera is added as id 1. After switching to it the controller reports id 1 and
        // the flash button is disabled.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        click(R.id.pre_camera);
        assertEquals(1, CameraController.getInstance().getCameraId());
        assertFalse(main.findViewById(R.id.pre_flash_cb).isEnabled());
    }
}
