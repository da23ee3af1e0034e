/*
 * Drives the call screen through an incoming call from start to finish. setUp points the SIP
 * settings and the back-camera parameters at a local stub SIP platform, registers two cameras, and
 * starts the SIP engine. It waits for registration and login, then has the stub place a call and
 * builds YCallActivity from the ringing event. This class queues call-state events through its own
 * subscriber, and next() takes one of them and then runs the main looper so the screen handles the
 * same event before any assertion. Each test taps a button, then checks both the SIP message the
 * stub receives and the state of the screen.
 */
package com.zenlalio.mrec.ui.main.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.widget.ImageView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.ylcamera.CameraController;
import com.zenlalio.mrec.comm.ylcamera.YCameraParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.stub.StubSipPlatform;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.ysip.SipCommandSender;
import com.zenlalio.mrec.ysip.database.DatabaseManager;
import com.zenlalio.mrec.ysip.database.SipLocalParam;
import com.zenlalio.mrec.ysip.event.CallStateEvent;
import com.zenlalio.mrec.ysip.sip.sipua.ui.Receiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The call screen for an incoming call from the platform, through the SIP engine and the stand-in SIP platform. */
@RunWith(RobolectricTestRunner.class)
public class YCallActivityTest {
    private static final String USER = "34020000001320000001";
    /**
     * Filled from the SIP side and drained by next(), so each test reads call states in the order
     * they arrived.
     */
    private final BlockingQueue<CallStateEvent> events = new LinkedBlockingQueue<>();
    private StubSipPlatform platform;
    private ActivityController<YCallActivity> controller;
    private YCallActivity activity;

    @Subscribe(priority = -1) // after the screen's own subscriber has queued its delivery
    public void onEvent(CallStateEvent e) {
        events.add(e);
    }

    @Before
    public void setUp() throws Exception {
        platform = new StubSipPlatform(USER, "secret");
        SipLocalParam param = DatabaseManager.getInstance().getParam();
        param.mServerIP = "127.0.0.1";
        param.mServerPort = platform.getPort();
        param.mServerUsername = USER;
        param.mServerPassword = "secret";
        YCameraParam camera = new YCameraParam();
        // The only preview size offered; mVideoRes 0 picks from this list, which lines up with the
        // 1280×720 capture the answer test starts.
        camera.mSupportPreviewSizes.add("1280X720");
        ParamStore.getInstance().getParam().yCameraParamBack = camera;
        ParamStore.getInstance().getParam().mVideoRes = 0;
        // Camera ids 0 and 1 get facing 0 (back) and 1 (front), so the camera switch has a second
        // camera to move to.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        EventBus.getDefault().register(this);
        Receiver.startEngine(RuntimeEnvironment.getApplication());
        // Registration has to succeed before the call is placed; await returns null after 5000 ms,
        // which fails the test here.
        assertNotNull(platform.await("REGISTER 200", 5000));
        // Polls up to 500 × 20 ms, about 10 s, for the login flag, and goes on without failing if
        // it never becomes true.
        for (int i = 0; i < 500 && !SystemUtils.isSipLogin(); i++) {
            Thread.sleep(20);
        }

        // The stub calls the user; the first queued state must be type 1, the one this setup
        // treats as ringing.
        platform.call("platform", false);
        CallStateEvent ringing = next();
        assertEquals(1, ringing.eventType);
        SystemUtils.setInCall(true); // as MainPresenter does on a call event
        // The second argument comes from the event: a non-local, non-admin caller gives 2, an
        // admin caller 1, and a local call 0.
        YCallInfo info = new YCallInfo("platform", ringing.isLocal ? 0 : (ringing.isAdmin ? 1 : 2), true, ringing.isAdmin, ringing.remoteName, 5);
        info.mStartTime = System.currentTimeMillis();
        controller = Robolectric.buildActivity(YCallActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YCallActivity.class).putExtra(YCallInfo.key, info)).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws InterruptedException {
        // The countdown test has already destroyed the activity, and destroying it a second time
        // would fail.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy(); // leaves EventBus
        }
        Receiver.releaseEngine();
        EventBus.getDefault().unregister(this);
        platform.close();
        SystemUtils.setInCall(false);
        // EventBus's main-thread poster stays busy for good if a test ends with its delivery queued
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
    }

    private CallStateEvent next() throws InterruptedException {
        // Waits up to 5 s for a state from the SIP thread; a null result means none came, and the
        // assertion reports it.
        CallStateEvent e = events.poll(5, TimeUnit.SECONDS);
        assertNotNull("no call state", e);
        for (int i = 0; i < 5; i++) { // the screen's delivery, queued on the main looper
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return e;
    }

    private void click(int id) {
        // Throws if the id is not in the current layout.
        activity.findViewById(id).performClick();
    }

    @Test
    public void answerMuteSwitchCameraAndHangUp() throws Exception {
        click(R.id.btn_answer_call);
        // Answering sends 200 to the INVITE, and the state that follows must be type 3.
        assertNotNull(platform.await("200 INVITE", 5000));
        assertEquals(3, next().eventType);
        assertTrue(activity.findViewById(R.id.pre_calldrop_iv).isShown());

        click(R.id.call_muteiv);
        ImageView mute = activity.findViewById(R.id.call_muteiv);
        assertEquals(R.drawable.call_mute, shadowOf(mute.getDrawable()).getCreatedFromResId());
        // Reads the private mediaTrans field and then its muted flag through reflection, so the
        // test confirms the mute reached the media layer and not only the icon.
        Object media = ReflectionHelpers.getField(SipCommandSender.getInstance(), "mediaTrans");
        assertTrue((Boolean) ReflectionHelpers.getField(media, "muted"));

        // the camera preview the call's GL surface opens (Robolectric draws no GL)
        assertTrue(CameraController.getInstance().startCapture(activity, new SurfaceTexture(false), 1280, 720));
        int camera = CameraController.getInstance().getCameraId();
        click(R.id.pre_camera);
        // With two cameras, 1 - id gives the other one: a switch from 0 must land on 1, and from 1
        // on 0.
        assertEquals(1 - camera, CameraController.getInstance().getCameraId());

        click(R.id.pre_calldrop_iv);
        assertNotNull(platform.await("BYE", 5000));
        // Hanging up sends BYE, and the call returns to state 0.
        assertEquals(0, next().eventType);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rejectDeclinesTheCall() throws Exception {
        click(R.id.btn_refuse_call);
        // Refusing answers the INVITE with 486 and ends in state 0.
        assertNotNull(platform.await("486 INVITE", 5000));
        assertEquals(0, next().eventType);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unansweredCallIsDeclinedWhenTheCountdownRunsOut() throws Exception {
        // Moves the main looper 18 s ahead in virtual time, enough for the unanswered-call
        // countdown to finish.
        ShadowLooper.idleMainLooper(18, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        assertNotNull(platform.await("486 INVITE", 5000));
        // The "did not answer" toast is only checked after destroy, so the screen is torn down
        // here before that assertion.
        controller.pause().stop().destroy();
        assertEquals(activity.getString(R.string.did_not_answer), ShadowToast.getTextOfLatestToast());
        assertFalse(Receiver.isCallActive());
    }
}
