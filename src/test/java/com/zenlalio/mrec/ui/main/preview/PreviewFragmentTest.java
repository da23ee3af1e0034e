package com.zenlalio.mrec.ui.main.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.zenlalio.mrec.LauncherTest;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.comm.ylcamera.CameraController;
import com.zenlalio.mrec.comm.ylmp4.Mp4Recorder;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.main.preview.set.SetActivity;
import com.zenlalio.mrec.ui.main.preview.storage.StorageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/** The preview tab, the first tab of a logged-in start. */
@RunWith(RobolectricTestRunner.class)
public class PreviewFragmentTest extends LauncherTest {
    private static final String PHONE = "13800138000";
    private Activity main;
    private PreviewFragment preview;

    @Before
    public void addCamera() {
        // the camera controller of a fresh process, not one an earlier test left on another camera
        ReflectionHelpers.setStaticField(CameraController.class, "instance", null);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** A logged-in start with this identity, on its first tab. */
    private void startTab(Constants.IDENTITY identity) throws Exception {
        ParamStore.getInstance().getParam().mIdentity = identity.ordinal();
        startPlatform(0);
        main = launchLoggedIn(PHONE, registerAndLogIn(PHONE, "secret1"));
        preview = (PreviewFragment) ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0);
        assertTrue(preview.isVisible());
    }

    @After
    public void closeCamera() {
        CameraController.getInstance().stopCapture();
        ReflectionHelpers.setStaticField(CameraController.class, "instance", null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private static boolean listed(List<StorageFileInfo> files, String path) {
        for (StorageFileInfo info : files) {
            if (info.getFilePath().equals(path)) return true;
        }
        return false;
    }

    /**
     * Takes a file out of the catalogue again: its name, from the blanked file-name format, is not
     * one the file manager's list can sort next to others.
     */
    private static void forget(List<StorageFileInfo> files, String path) {
        files.removeIf(info -> info.getFilePath().equals(path));
        assertTrue(new File(path).delete());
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
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ((Camera.PictureCallback) ReflectionHelpers.getField(camera, "mJpegCallback")).onPictureTaken(jpeg.toByteArray(), camera);

        waitFor(() -> main.getString(R.string.snap_suc).equals(ShadowToast.getTextOfLatestToast()));
        String picture = ParamStore.getInstance().getParam().mLastFile;
        assertTrue(picture.startsWith(Constants.getSnapDir()));
        assertTrue(listed(Constants.getFilesByType(0), picture));
        forget(Constants.getImageFiles(), picture);
    }

    @Test
    public void anAudioRecordingEntersTheCatalogueAsWav() throws Exception {
        startTab(Constants.IDENTITY.USER);
        click(R.id.audio);
        assertEquals(main.getString(R.string.start_aud_rec), ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        click(R.id.audio);
        assertEquals(main.getString(R.string.stop_aud_rec), ShadowToast.getTextOfLatestToast());
        String audio = ParamStore.getInstance().getParam().mLastFile;
        assertTrue(audio.endsWith(".WAV"));
        assertTrue(listed(Constants.getFilesByType(2), audio));
        forget(Constants.getAudioFiles(), audio);
    }

    @Test
    public void theFileManagerAndTheSettingsOpenFromTheTabButSettingsWaitForAPendingSnap() throws Exception {
        startTab(Constants.IDENTITY.ADMIN);
        click(R.id.storage);
        assertEquals(StorageActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(R.id.pre_set_cb);
        assertEquals(SetActivity.class.getName(), nextStarted().getComponent().getClassName());

        assertTrue(preview.presenter.bindSurface(new SurfaceTexture(false), main));
        click(R.id.snap);
        click(R.id.pre_set_cb);
        assertEquals(main.getString(R.string.snaping), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void onlyAnAdminSeesTheFileManager() throws Exception {
        startTab(Constants.IDENTITY.USER);
        assertFalse(main.findViewById(R.id.rl_storage).isShown());
    }

    @Test
    public void videoRecordingStartsWithFreeSpaceAndStops() throws Exception {
        startTab(Constants.IDENTITY.USER);
        assertTrue(preview.presenter.bindSurface(new SurfaceTexture(false), main));
        click(R.id.record);
        assertEquals(main.getString(R.string.space_notenough), ShadowToast.getTextOfLatestToast());

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19); // 2 GiB free
        click(R.id.record);
        assertEquals(main.getString(R.string.rec_start), ShadowToast.getTextOfLatestToast());
        assertTrue(Mp4Recorder.getInstance().getRecordMode() >= 0);
        // a locked screen ignores the buttons
        click(R.id.pre_lockscreen_cb);
        click(R.id.record);
        assertTrue(Mp4Recorder.getInstance().getRecordMode() >= 0);
        click(R.id.pre_lockscreen_cb);

        click(R.id.record);
        assertEquals(main.getString(R.string.rec_end), ShadowToast.getTextOfLatestToast());
        assertTrue(Mp4Recorder.getInstance().getRecordMode() < 0);
    }

    @Test
    public void theFlashButtonTurnsTheTorchOnAndOffOnTheBackCameraOnly() throws Exception {
        startTab(Constants.IDENTITY.USER);
        assertTrue(preview.presenter.bindSurface(new SurfaceTexture(false), main));
        Camera camera = ReflectionHelpers.getField(CameraController.getInstance(), "camera");
        click(R.id.pre_flash_cb);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        click(R.id.pre_flash_cb);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        click(R.id.pre_camera);
        assertEquals(1, CameraController.getInstance().getCameraId());
        assertFalse(main.findViewById(R.id.pre_flash_cb).isEnabled());
    }
}
