/*
 * Drives the media settings screen against the shared parameter object: setUp fills the back
 * camera's picture and preview size lists and sets every option index to 0 before building the
 * activity, so the first labels come from known values. Each test acts as a user would. A label
 * click opens a dialog and a radio button in it is tapped, or a toggle's switch is clicked and the
 * main looper is idled. The test then checks the index written into the same LocalParam object and
 * the label shown from it. The in-call flag is static, so it is reset in both setUp and tearDown.
 */
package com.zenlalio.mrec.ui.main.preview.set;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlalio.mrec.comm.ylcamera.YCameraParam;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.database.LocalParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.utils.SystemUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Media settings: each option is saved and shown. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    private ActivityController<SetActivity> controller;
    private SetActivity activity;
    private LocalParam param;

    @Before
    public void setUp() {
        // The activity reads and writes this same object, so later assertions see its writes
        // without reloading anything.
        param = ParamStore.getInstance().getParam();
        param.yCameraParamBack = new YCameraParam();
        // Two picture sizes: index 0 shows the first and index 1 the second, which the later
        // choice of set_rb2 expects.
        param.yCameraParamBack.mSupportedPictureSizes = Arrays.asList("4160X3120", "1920X1080");
        param.yCameraParamBack.mSupportPreviewSizes = Arrays.asList("640X480", "1280X720", "1920X1080");
        // All indexes start at 0 so the labels asserted at the start of eachOptionIsSavedAndShown
        // are fixed.
        param.mSnapRes = param.mVideoRes = param.mBurstCnt = param.mVideoQuality = param.mVideoPacktime = 0;
        param.mTone = param.mBroadcast = param.mPnumWatermark = 0;
        // The watermark number field is expected to show this username's last six characters.
        param.mUsername = "13800001234";
        // The flag is static and outlives a test; clearing it keeps one test's call from refusing
        // another test's resolution choice.
        SystemUtils.setInCall(false);
        // setup() runs create, start and resume, so the labels are filled before the first
        // assertion.
        controller = Robolectric.buildActivity(SetActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Pausing here also runs the save that togglesAndWatermarkAreSaved depends on.
        controller.pause().stop().destroy();
        SystemUtils.setInCall(false);
    }

    private String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the option behind the label and picks the dialog's radio button. */
    private void choose(int labelId, int radioId) {
        activity.findViewById(labelId).performClick();
        // The radio button is looked up in the dialog the click just opened, not in the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(radioId).performClick();
    }

    /** Taps the switch of a toggle and lets its slide finish. */
    private void toggle(int id) {
        // The click goes to the toggle's inner layout child, not to the toggle view itself.
        activity.findViewById(id).findViewById(R.id.layout).performClick();
        // The switch slides, so the main looper is run for a second to let the slide end and its
        // state change land.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void eachOptionIsSavedAndShown() {
        assertEquals("4160X3120", label(R.id.snap_resolution_value_tv));
        assertEquals("480P", label(R.id.video_resolution_value_tv));
        assertEquals(activity.getString(R.string.pcs1), label(R.id.burst_cnt_tv));
        assertEquals(activity.getString(R.string.high), label(R.id.video_rate_value_tv));
        assertEquals(activity.getString(R.string.ptime_20s), label(R.id.video_ptime_tv));
        assertEquals("001234", label(R.id.pnum_et));

        // Radio buttons count from 1 while indexes count from 0: rb2 gives 1, rb3 gives 2, rb5
        // gives 4, as the asserts below check.
        choose(R.id.snap_resolution_value_tv, R.id.set_rb2);
        choose(R.id.video_resolution_value_tv, R.id.set_rb3);
        choose(R.id.burst_cnt_tv, R.id.set_rb2);
        choose(R.id.video_rate_value_tv, R.id.set_rb3);
        choose(R.id.video_ptime_tv, R.id.set_rb5);

        assertEquals(1, param.mSnapRes);
        assertEquals(2, param.mVideoRes);
        assertEquals(1, param.mBurstCnt);
        assertEquals(2, param.mVideoQuality);
        assertEquals(4, param.mVideoPacktime);
        assertEquals("1920X1080", label(R.id.snap_resolution_value_tv));
        // Index 2 of the video resolution reads "1080P", where index 0 read "480P".
        assertEquals("1080P", label(R.id.video_resolution_value_tv));
        assertEquals(activity.getString(R.string.pcs3), label(R.id.burst_cnt_tv));
        assertEquals(activity.getString(R.string.low), label(R.id.video_rate_value_tv));
        assertEquals(activity.getString(R.string.ptime_5min), label(R.id.video_ptime_tv));
    }

    @Test
    public void togglesAndWatermarkAreSaved() {
        toggle(R.id.tone_tb);
        toggle(R.id.broadcast_tb);
        toggle(R.id.pnum_tb);
        ((EditText) activity.findViewById(R.id.watermark_et)).setText("  unit 7 ");
        // Pausing commits the switches and the watermark text; the fields are read only after it.
        controller.pause();

        assertEquals(1, param.mTone);
        assertEquals(1, param.mBroadcast);
        assertEquals(1, param.mPnumWatermark);
        // The surrounding spaces typed into the watermark field are trimmed when it is saved.
        assertEquals("unit 7", param.mWatermark);
    }

    @Test
    public void videoResolutionIsRefusedDuringACall() {
        SystemUtils.setInCall(true);
        // During a call the click shows call_hint instead of opening the dialog, so no choice is
        // made and the index stays 0.
        activity.findViewById(R.id.video_resolution_value_tv).performClick();
        assertEquals(activity.getString(R.string.call_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(0, param.mVideoRes);
    }
}
