/*
 * Runs the player screen on three catalogued files passed in its intent under "data": a video, a
 * picture and a recording, with "type" 0, and the first title shown is the video's. Robolectric's
 * media player is given a duration for each playable path so it can prepare them. The picture gets
 * none, and next and previous must step over it. The tests read the ExoPlayer instance from the
 * player view and the title label, and tap the controller's children by position.
 */
package com.zenlalio.mrec.ui.main.preview.storage.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

/** The player: play, next and previous, speed (frame capture and cut: PreviewFragmentTest, on a recording). */
@RunWith(RobolectricTestRunner.class)
public class VideoPalyActivityTest {

    /**
     * Rebuilt for each test in the order video, picture, recording; the tests index it by that
     * order.
     */
    private final ArrayList<StorageFileInfo> files = new ArrayList<>();
    private ActivityController<VideoPalyActivity> controller;
    private VideoPalyActivity activity;
    private YLVideoPlayerView playerView;

    private StorageFileInfo playable(StorageFileInfo info) {
        // MediaInfo takes the duration in milliseconds, 60000 here, and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(info.getFilePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return info;
    }

    @Before
    public void setUp() throws Exception {
        ParamStore.getInstance().getParam().mUsername = "u1";
        files.add(playable(StorageActivityTest.catalogued(Constants.getVideoDir(), ".MP4")));
        files.add(StorageActivityTest.catalogued(Constants.getSnapDir(), ".JPG"));
        files.add(playable(StorageActivityTest.catalogued(Constants.getAudioDir(), ".WAV")));
        controller = Robolectric.buildActivity(VideoPalyActivity.class,
                VideoPalyActivity.createIntent(RuntimeEnvironment.getApplication())
                        .putExtra("data", files).putExtra("type", 0)).setup();
        activity = controller.get();
        // Runs the playback setup posted while the screen started, so the first test assertions
        // see a prepared player.
        ShadowLooper.idleMainLooper();
        playerView = activity.findViewById(R.id.video_play_container_exo);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private SimpleExoPlayer player() {
        // getPlayer returns the Player interface; the cast reaches the speed and play-when-ready
        // state of the instance the view holds.
        return (SimpleExoPlayer) playerView.getPlayer();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.title_tv)).getText().toString();
    }

    @Test
    public void playsAndStepsToTheNextAndPreviousPlayableFile() {
        assertTrue(player().getPlayWhenReady());
        assertEquals(files.get(0).getFileName(), title());

        playerView.getController().getChildAt(1).performClick(); // next skips the picture
        ShadowLooper.idleMainLooper();
        assertEquals(files.get(2).getFileName(), title());
        // At the recording, the last playable file, next shows play_next_hint instead of moving.
        playerView.getController().getChildAt(1).performClick();
        assertEquals(activity.getString(R.string.play_next_hint), ShadowToast.getTextOfLatestToast());

        // Child 0 is previous: from the recording it steps back over the picture to the video.
        playerView.getController().getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(files.get(0).getFileName(), title());
    }

    @Test
    public void speedCyclesThroughTheRates() {
        // One click from the start gives 1.5x; two more give 0.5x.
        activity.findViewById(R.id.exo_speed).performClick();
        assertEquals("1.5x", ((TextView) activity.findViewById(R.id.exo_speed)).getText().toString());
        // The label and the player's playback speed change together.
        assertEquals(1.5f, player().getPlaybackParameters().speed, 0f);
        activity.findViewById(R.id.exo_speed).performClick();
        activity.findViewById(R.id.exo_speed).performClick();
        assertEquals("0.5x", ((TextView) activity.findViewById(R.id.exo_speed)).getText().toString());
    }
}
