package com.zenlalio.mrec.ui.main.preview.storage.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.main.preview.storage.StorageActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;

/** The player: play, next and previous, speed, frame capture, cut, mark important. */
@RunWith(RobolectricTestRunner.class)
public class VideoPalyActivityTest {

    private final ArrayList<StorageFileInfo> files = new ArrayList<>();
    private ActivityController<VideoPalyActivity> controller;
    private VideoPalyActivity activity;
    private YLVideoPlayerView playerView;

    private StorageFileInfo playable(StorageFileInfo info) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(info.getFilePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return info;
    }

    @Before
    public void setUp() throws IOException {
        ParamStore.getInstance().getParam().mUsername = "u1";
        files.add(playable(StorageActivityTest.catalogued(Constants.getVideoDir(), "00N", ".MP4")));
        files.add(StorageActivityTest.catalogued(Constants.getSnapDir(), "00N", ".JPG"));
        files.add(playable(StorageActivityTest.catalogued(Constants.getAudioDir(), "00N", ".WAV")));
        controller = Robolectric.buildActivity(VideoPalyActivity.class,
                VideoPalyActivity.createIntent(RuntimeEnvironment.getApplication())
                        .putExtra("data", files).putExtra("type", 0)).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        playerView = activity.findViewById(R.id.video_play_container_exo);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private SimpleExoPlayer player() {
        return (SimpleExoPlayer) playerView.getPlayer();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.title_tv)).getText().toString();
    }

    private void seek(int ms) {
        player().seekTo(ms);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void playsAndStepsToTheNextAndPreviousPlayableFile() {
        assertTrue(player().getPlayWhenReady());
        assertEquals(files.get(0).getFileName(), title());

        playerView.getController().getChildAt(1).performClick(); // next skips the picture
        ShadowLooper.idleMainLooper();
        assertEquals(files.get(2).getFileName(), title());
        playerView.getController().getChildAt(1).performClick();
        assertEquals(activity.getString(R.string.play_next_hint), ShadowToast.getTextOfLatestToast());

        playerView.getController().getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(files.get(0).getFileName(), title());
    }

    @Test
    public void speedCyclesThroughTheRates() {
        activity.findViewById(R.id.exo_speed).performClick();
        assertEquals("1.5x", ((TextView) activity.findViewById(R.id.exo_speed)).getText().toString());
        assertEquals(1.5f, player().getPlaybackParameters().speed, 0f);
        activity.findViewById(R.id.exo_speed).performClick();
        activity.findViewById(R.id.exo_speed).performClick();
        assertEquals("0.5x", ((TextView) activity.findViewById(R.id.exo_speed)).getText().toString());
    }

    @Test
    public void frameCaptureSavesAPicture() {
        int pictures = new java.io.File(Constants.getSnapDir()).list().length;
        // the video surface has its texture once the first frame is drawn
        ReflectionHelpers.setField(playerView.getVideoSurfaceView(), "mSurface", new SurfaceTexture(false));
        activity.findViewById(R.id.player_piccut_iv).performClick();
        assertEquals(activity.getString(R.string.pic_cut_suc), ShadowToast.getTextOfLatestToast());
        assertEquals(pictures + 1, new java.io.File(Constants.getSnapDir()).list().length);
    }

    @Test
    public void cutMarksTwoPointsAndRunsTheCut() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        seek(5000);
        activity.findViewById(R.id.exo_videocut).performClick();
        assertFalse(player().getPlayWhenReady());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.ll_cut_show).getVisibility());
        seek(6000);
        activity.findViewById(R.id.exo_videocut).performClick();
        assertEquals(activity.getString(R.string.player_video_cut_limit), ShadowToast.getTextOfLatestToast());

        // the file names of cuts come from RecordFileNamer, whose literals are blanked: the cut runs
        // on a source the extractor cannot read, so no file is written
        seek(15000);
        activity.findViewById(R.id.exo_videocut).performClick();
        Dialog cutting = ShadowDialog.getLatestDialog();
        assertTrue(cutting instanceof VideoCutDialog);
        for (int i = 0; i < 500 && cutting.isShowing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(cutting.isShowing());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.ll_cut_show).getVisibility());
    }

    @Test
    public void markImportantRenamesTheFile() {
        String path = files.get(0).getFilePath();
        activity.findViewById(R.id.imp_cb).performClick();
        assertEquals(activity.getString(R.string.file_mark), ShadowToast.getTextOfLatestToast());
        assertTrue(files.get(0).isIMP());
        assertFalse(new java.io.File(path).exists());
        assertTrue(Constants.getImportFiles().contains(files.get(0)));
    }
}
