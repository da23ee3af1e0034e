/*
 * Logs the app in against a platform server and a StubSipPlatform. The SIP platform then sends
 * device control commands, an online-status list, calls and an SOS. The tests check recorded files
 * and their catalogue rows, the lock of the preview tab, the caller's name on the call screen and
 * the SOS alert. startRegistered resets the CameraController singleton, adds a camera, sets the
 * identity, logs in and binds the preview surface by hand, and command sends one control message
 * and waits for the device's OK. closeSip undoes the camera, the SIP platform and the in-call flag
 * after each test, since these are held across tests.
 */
package com.zenlalio.mrec.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenlalio.mrec.LauncherTest;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.ylcamera.CameraController;
import com.zenlalio.mrec.comm.ylmp4.Mp4Recorder;
import com.zenlalio.mrec.comm.ylmp4.WavRecorder;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.database.greendao.b.StorageFileCache;
import com.zenlalio.mrec.stub.StubPlatformServer;
import com.zenlalio.mrec.stub.StubSipPlatform;
import com.zenlalio.mrec.ui.base.SOSActivity;
import com.zenlalio.mrec.ui.main.preview.PreviewFragment;
import com.zenlalio.mrec.ui.main.preview.PreviewFragmentTest;
import com.zenlalio.mrec.ui.main.preview.PreviewPresenter;
import com.zenlalio.mrec.utils.SystemUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** What the stand-in SIP platform sends a logged-in device: commands, the online list, calls and an SOS. */
@RunWith(RobolectricTestRunner.class)
public class SipPlatformTest extends LauncherTest {
    private static final String PHONE = "13800138000";
    private StubSipPlatform sip;
    private Activity main;

    @After
    public void closeSip() {
        // Capture stops before the singleton is cleared, so the old instance lets go of its camera
        // and the next test builds a fresh controller.
        CameraController.getInstance().stopCapture();
        ReflectionHelpers.setStaticField(CameraController.class, "instance", null);
        // Every test begins with startRegistered, which assigns sip, so it is set here.
        sip.close();
        SystemUtils.setInCall(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A logged-in start registered with the SIP platform, its preview tab's surface created on the back camera. */
    private void startRegistered(Constants.IDENTITY identity) throws Exception {
        // Cleared before the camera is added, so the controller is built anew on camera 0,
        // registered below.
        ReflectionHelpers.setStaticField(CameraController.class, "instance", null);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Set before the launch so the logged-in start uses this identity.
        ParamStore.getInstance().getParam().mIdentity = identity.ordinal();
        sip = new StubSipPlatform(PHONE, PHONE);
        usePlatform(new StubPlatformServer(0, tmp.getRoot(), "ftpuser", "ftppass", 2121, 8081, sip.getPort(), 8082, 1935));
        main = launchLoggedIn(PHONE, registerAndLogIn(PHONE, "secret1"));
        // Waits up to 15000 ms for the REGISTER to be answered.
        assertNotNull(sip.await("REGISTER 200", 15000));
        waitFor(SystemUtils::isSipLogin);
        // what the GL surface does once it is created (Robolectric draws no GL); it fills yCameraParamBack
        PreviewFragment preview = (PreviewFragment) ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0);
        // The presenter is read by reflection, and binding a new SurfaceTexture to it must return
        // true.
        assertTrue(ReflectionHelpers.<PreviewPresenter<?>>getField(preview, "presenter").bindSurface(new SurfaceTexture(false), main));
    }

    /** Sends a device control command and waits for the device's OK. */
    private void command(String cmd) throws Exception {
        // The control message carries a fixed SN and this device's id, and its RecordCmd names the
        // action.
        sip.sendMessage("<?xml version=\"1.0\"?>\n<Control>\n<CmdType>DeviceControl</CmdType>\n<SN>17</SN>\n<DeviceID>"
                + PHONE + "</DeviceID>\n<RecordCmd>" + cmd + "</RecordCmd>\n</Control>\n");
        // The device answers with a MESSAGE of its own, which must report OK.
        assertTrue(sip.await("MESSAGE", 5000).contains("<Result>OK</Result>"));
    }

    private void waitForToast(int res) throws InterruptedException {
        // Polls until the latest toast equals the text of the string resource.
        waitFor(() -> main.getString(res).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @Config(shadows = PreviewFragmentTest.DeviceEncoder.class)
    public void recordLockAndStopRecordLeaveARecordingInTheCatalogue() throws Exception {
        startRegistered(Constants.IDENTITY.USER);
        // With Robolectric's 4096-byte blocks, 1 << 19 free blocks is 2^19 × 2^12 = 2^31 bytes,
        // out of 1 << 20 blocks in all.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19); // 2 GiB free
        Camera camera = ReflectionHelpers.getField(CameraController.getInstance(), "camera");
        // addEncoders returns the preview frame size used for the buffers fed below.
        int frame = PreviewFragmentTest.addEncoders(camera);
        command("Record");
        waitForToast(R.string.rec_start);
        File videoDir = new File(Constants.getVideoDir());
        // Each poll feeds one preview frame, so the recording only gets data while the test waits.
        // The wait ends once exactly one unfinished file ending .MP4.t exists and holds data.
        waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(new byte[frame]);
            File[] open = videoDir.listFiles((dir, name) -> name.endsWith(".MP4.t"));
            return open != null && open.length == 1 && open[0].length() > 0;
        });
        // the platform locks the tab: a tap on record changes nothing, the platform's StopRecord still stops
        command("Lock");
        waitFor(main.<CompoundButton>findViewById(R.id.pre_lockscreen_cb)::isChecked);
        // With the tab locked this tap must leave the recording running, so the record mode stays
        // at 0 or above.
        main.findViewById(R.id.record).performClick();
        assertTrue(Mp4Recorder.getInstance().getRecordMode() >= 0);
        command("StopRecord");
        waitForToast(R.string.rec_end);
        assertTrue(Mp4Recorder.getInstance().getRecordMode() < 0);
        // Once stopped, the file keeps .MP4 without the .t suffix, sits in the video directory and
        // is named by mLastFile.
        String video = ParamStore.getInstance().getParam().mLastFile;
        assertTrue(video.endsWith(".MP4") && new File(video).getParentFile().equals(videoDir));
        // The catalogue row found by phone and path holds file type 1.
        assertEquals(1, StorageFileCache.getInstance().findFile(PHONE, video).getFileType());
    }

    @Test
    public void takePictureLeavesASnapshotAndItsRow() throws Exception {
        startRegistered(Constants.IDENTITY.USER);
        command("TakePicture");
        Camera camera = ReflectionHelpers.getField(CameraController.getInstance(), "camera");
        // Polls until the camera holds a JPEG callback, which shows the app has asked for a
        // picture.
        waitFor(() -> ReflectionHelpers.getField(camera, "mJpegCallback") != null);
        // the camera hands over its JPEG, as the hardware would (Robolectric's camera takes none)
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 64 × 48 bitmap compressed at quality 90 gives real JPEG bytes for the app to save.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ((Camera.PictureCallback) ReflectionHelpers.getField(camera, "mJpegCallback")).onPictureTaken(jpeg.toByteArray(), camera);

        waitForToast(R.string.snap_suc);
        String picture = ParamStore.getInstance().getParam().mLastFile;
        // The picture lies under the snapshot directory, the file exists and a catalogue row is
        // found by phone and path.
        assertTrue(picture.startsWith(Constants.getSnapDir()));
        assertTrue(new File(picture).exists());
        assertNotNull(StorageFileCache.getInstance().findFile(PHONE, picture));
    }

    @Test
    public void screenLockAndUnlockLockTheTab() throws Exception {
        startRegistered(Constants.IDENTITY.USER);
        command("Lock");
        CompoundButton lock = main.findViewById(R.id.pre_lockscreen_cb);
        waitFor(lock::isChecked);
        // While locked, a tap on audio must not start the WAV recorder.
        main.findViewById(R.id.audio).performClick();
        assertFalse(WavRecorder.getInstance().isRecording());

        command("Unlock");
        waitFor(() -> !lock.isChecked());
        main.findViewById(R.id.audio).performClick();
        assertTrue(WavRecorder.getInstance().isRecording());
        // A second tap stops the recording the first started, so none is left running for the next
        // test.
        main.findViewById(R.id.audio).performClick();
    }

    @Test
    public void aCallFromAContactOfTheOnlineListShowsTheirName() throws Exception {
        startRegistered(Constants.IDENTITY.USER);
        // The online list holds one device with status 1, and the device acknowledges the message
        // with 200.
        sip.sendMessage("<Notify><CmdType>OnlineStatus</CmdType><DeviceList><device><name>Unit 7</name><id>13900000007</id>"
                + "<status>1</status></device></DeviceList></Notify>");
        assertNotNull(sip.await("200 MESSAGE", 5000));
        sip.call("13900000007", false);
        Activity call = start(waitForStarted());
        // The caller's id matches the online list's device, so the call screen shows its name.
        assertEquals("Unit 7", ((TextView) call.findViewById(R.id.call_username_tv)).getText().toString());
    }

    @Test
    public void anUnknownCallerAnsweredGetsTheCallLayoutAndHangingUpSendsBye() throws Exception {
        startRegistered(Constants.IDENTITY.USER);
        sip.call("13900000009", false);
        Activity call = start(waitForStarted());
        call.findViewById(R.id.btn_answer_call).performClick();
        // Answering sends 200 for the INVITE. The in-call layout then shows the caller's number as
        // the name, since this test gives the app no name for it.
        assertNotNull(sip.await("200 INVITE", 5000));
        waitFor(() -> call.findViewById(R.id.pre_calldrop_iv).isShown());
        assertEquals("13900000009", ((TextView) call.findViewById(R.id.pre_call_name)).getText().toString());

        call.findViewById(R.id.pre_calldrop_iv).performClick();
        // The drop button ends the call with a BYE.
        assertNotNull(sip.await("BYE", 5000));
    }

    @Test
    public void anSosMessageOpensTheSosAlertNamingTheSender() throws Exception {
        // Runs with the admin identity, the only test here to do so.
        startRegistered(Constants.IDENTITY.ADMIN);
        sip.sendMessage("<Notify><CmdType>SOS</CmdType><DeviceID>13900000005</DeviceID><Time>t</Time><Location>here</Location>"
                + "<PoliceID>p5</PoliceID><Content>help</Content></Notify>");
        Activity alert = start(waitForStarted());
        assertEquals(SOSActivity.class, alert.getClass());
        // The alert names the sender by the DeviceID of the message.
        assertEquals(alert.getString(R.string.dev_sos1, "13900000005"), ((TextView) alert.findViewById(R.id.tv_sosinfo)).getText().toString());
    }
}
