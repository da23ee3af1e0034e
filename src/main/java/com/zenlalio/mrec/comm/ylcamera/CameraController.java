/*
 * Wraps the legacy android.hardware.Camera API as one shared instance that opens a single camera
 * and streams NV21 preview frames through three reusable callback buffers. Each frame goes to a
 * registered CaptureListener, and a copy is kept for screenshots. An accelerometer listener,
 * registered by startCapture, sets the flag that getImageRotation uses to choose the still-image
 * rotation. startCapture and stopCapture bracket every session, and switchCamera and
 * restartCapture reuse the context, texture and size saved by the last startCapture, so
 * startCapture must run before them. Camera-touching methods lock the instance, while the frame
 * copy uses frameLock and the listener uses callbackLock, so the preview callback never takes the
 * instance lock.
 */
package com.zenlalio.mrec.comm.ylcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.zenlalio.mrec.comm.ylmp4.CaptureListener;
import com.zenlalio.mrec.utils.image.YuvConverter;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CameraController implements Camera.PreviewCallback , SensorEventListener {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile CameraController instance;
    private Camera camera;
    private SurfaceTexture previewTexture;
    /**
     * Starts at 0; switchCamera toggles it between 0 and 1, and getCameraOrientation, setTorch and
     * onPreviewFrame branch on it.
     */
    private int cameraId;
    private Context context;
    private int previewWidth;
    private int previewHeight;
    /**
     * Passed to setDisplayOrientation on every start and never changed inside this class.
     */
    private int orientation = 90;
    /**
     * Upper bound for setZoom; it holds 99 until startCapture or getCameraParams reads the real
     * maximum from the camera parameters.
     */
    private int maxZoom = 99;
    /**
     * Equals the preview width while a session is active and drops back to 0 in stopCapture.
     */
    private int activeWidth;
    /**
     * Private copy of the newest preview frame, read by convertLastFrame under frameLock.
     */
    private byte[] lastFrame;
    private YuvConverter yuvConverter;
    private CaptureListener frameCallback;
    private SensorManager sensorManager;
    /**
     * Written on the sensor callback thread and read without a lock by getImageRotation and
     * takePicture.
     */
    private boolean isUpright;
    /**
     * Both zero-length arrays serve only as monitor objects for synchronized blocks.
     */
    private byte[] callbackLock = new byte[0];
    private byte[] frameLock = new byte[0];
    /**
     * Together with frameCount, these form the frame-rate logging window used in onPreviewFrame.
     */
    private long fpsWindowStart = 0;
    private long frameCount = 0;
    public  interface  PreviewStateListener{
        void onPreviewStateChanged(boolean inStart);
    }
    private PreviewStateListener stateListener;

    private CameraController () {

    }

    public static CameraController getInstance() {
        // The unlocked check skips locking once the instance exists, and the second check stops
        // two racing threads from each creating one.
        if (instance == null) {
            synchronized (CameraController.class) {
                if (instance == null) {
                    instance = new CameraController();
                }
            }
        }
        return instance;
    }

    /**
     * If a camera is already open, it returns true at once and ignores the new texture and size
     * until stopCapture runs. Any exception raised while opening or configuring is passed to
     * stopCapture, which tears down partial state, and then false is returned.
     */
    public synchronized boolean startCapture(Context context, SurfaceTexture previewTexture, int width, int height) {
        if (camera != null)
            return true;

        LogHelper.logError("startCapture: " + width + "x" + height + "@" + cameraId  +"  "+ previewTexture);
        try {
            this.context = context;
            previewWidth = width;
            previewHeight = height;
            activeWidth = width;
            camera = Camera.open(cameraId);
            if (previewTexture != null) {
                camera.setPreviewTexture(previewTexture);
            }
            // Stored even when null, so switchCamera and restartCapture reopen with the same
            // target.
            this.previewTexture = previewTexture;

            Camera.Parameters params = camera.getParameters();
            params.setPreviewSize(previewWidth, previewHeight);
            if(params.isVideoStabilizationSupported()) {
                params.setVideoStabilization(true);
            }

            List<String> supportedFocusModes = params.getSupportedFocusModes();
            // Picks the only mode when just one is offered; otherwise it prefers
            // continuous-picture, then auto, macro and infinity. If none of these is listed, the
            // device default stays.
            if(supportedFocusModes != null && !supportedFocusModes.isEmpty()) {
                // Try using continuous focus mode
                if(supportedFocusModes.size() == 1) {
                    params.setFocusMode(supportedFocusModes.get(0));
                }else if(supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                } else  if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                } else  if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                }
            }
            params.setJpegQuality(100);
            params.setRecordingHint(true);
            params.setPictureFormat(ImageFormat.JPEG);
            // Asks for a fixed 25 fps range; setFpsRange changes the parameters only if a close
            // enough range exists.
            setFpsRange(params, 25, 25);

            maxZoom = params.getMaxZoom();

            camera.setParameters(params);
            // NV21 frame: 12 bits per pixel
            int previewBufLength = previewWidth * previewHeight * 3 / 2;
            // For 1280x720 each buffer is 1280*720*3/2 = 1,382,400 bytes; the camera fills only
            // buffers queued this way once the with-buffer callback is set.
            for (int i = 0; i < 3; i++) {
                camera.addCallbackBuffer(new byte[previewBufLength]);
            }
            camera.setPreviewCallbackWithBuffer(this);

            camera.startPreview();
            LogHelper.logError("degree :" + orientation +"     focus "+ params.getFocusMode());
            // Rotates only the on-screen preview; the bytes delivered to onPreviewFrame are not
            // rotated.
            camera.setDisplayOrientation(orientation);
            if (stateListener != null) stateListener.onPreviewStateChanged(true);
            startSensor(context);
        } catch (Exception e) {
            LogHelper.logError("startCapture failed:" + e.toString());
            stopCapture();
            return false;
        }


        return true;
    }

    /**
     * Calling it with no open camera just logs and returns true, so it is safe to call twice and
     * is used as the cleanup path after failures.
     */
    public synchronized boolean stopCapture() {
        Log.e("yl-camera", "stopCapture");
        if (camera == null) {
            LogHelper.logError("Camera is already stopped!");
            return true;
        }

        try {
            camera.stopPreview();
            // Detaches this class as the frame receiver before release, so no callback arrives for
            // a camera that is being freed.
            camera.setPreviewCallbackWithBuffer(null);
        } catch (Exception e1) {
            LogHelper.logError("Failed to stop camera:" + e1.toString());
        } finally {
            try {
                camera.release();
            } catch (Exception e2) {
                LogHelper.logError("Failed to release camera:" + e2.toString());
            }
            camera = null;
        }

        // Cleared under frameLock so that convertLastFrame cannot be using the converter while it
        // is released.
        synchronized (frameLock) {
            lastFrame = null;
            if (yuvConverter != null) {
                yuvConverter.release();
                yuvConverter = null;
            }
        }

        stopSensor();

        if (stateListener != null) {
            stateListener.onPreviewStateChanged(false);
        }

        activeWidth = 0;
        LogHelper.logError("stopCapture end");
        return true;
    }

    //保存最新的图片用来截图
    public Bitmap convertLastFrame(Context ctx) {
        // Created lazily outside the lock and discarded again by every stopCapture, so the first
        // screenshot after each start builds a new converter.
        if (yuvConverter == null) {
            yuvConverter = new YuvConverter(ctx);
        }

        Bitmap bmp;
        synchronized (frameLock) {
            // Returns null until a frame has arrived after the latest start, and again after a
            // stop.
            if (lastFrame == null || yuvConverter == null) return null;
            // Decodes with the configured preview size, which must match the NV21 length copied in
            // onPreviewFrame.
            bmp = yuvConverter.convert(lastFrame, previewWidth, previewHeight);
        }
        return bmp;
    }

    public synchronized boolean setZoom(int zoom) {
        if (camera == null) return false;
        // Accepts 0 through maxZoom inclusive; with maxZoom 30, a value of 30 passes and 31 is
        // rejected.
        if (zoom > maxZoom || zoom < 0) return false;

        try {
            Camera.Parameters params = camera.getParameters();
            if (params == null)
                return false;
            params.setZoom(zoom);
            camera.setParameters(params);
        } catch (Exception e) {
            LogHelper.logError("set zoom fail :" +e.toString());
            return false;
        }

        return true;
    }

    /**
     * Caches the SensorManager on first use; later sessions only register the accelerometer again.
     */
    private void startSensor(Context context) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }

        if (sensorManager != null) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
        LogHelper.logError("startSensor.");
    }

    public void stopSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        LogHelper.logError("stopSensor.");
    }

    /**
     * Gives 0 when isUpright is set; otherwise it gives 90 for camera 0 and 270 for any other id.
     */
    public int getImageRotation() {
        return isUpright ? 0 : getCameraOrientation();
    }

    public int getCameraOrientation() {
        return cameraId == 0 ? 90 : 270;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        double cos = 0;
        //values[0]:X轴，values[1]：Y轴
        switch (sensorType) {
            case Sensor.TYPE_ACCELEROMETER:
                float X_lateral = event.values[0];
                float Y_longitudinal = event.values[1];
                // Cosine between gravity in the X/Y plane and the Y axis
                cos = Y_longitudinal / Math.sqrt(X_lateral * X_lateral + Y_longitudinal * Y_longitudinal);
                // The clamps guard against rounding slightly past ±1; a zero X/Y vector yields
                // NaN, which fails both tests below and leaves isUpright false.
                if (cos > 1.0) cos = 1.0;
                if (cos < -1.0) cos = -1.0;

                // The flag is set when gravity lies mostly along X: X=9.8, Y=0 gives cos 0, so
                // isUpright is true; X=0, Y=9.8 gives cos 1, so it is false.
                if (cos < 0.25 && cos > -0.4f) {
                    isUpright = true;
                    LogHelper.logDebug("h  cos:" + cos);
                } else {
                    isUpright = false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * On failure the previous id is restored, but stopCapture has already run, so no camera stays
     * open.
     */
    public synchronized boolean switchCamera() {
        int defualtId = cameraId;
        stopCapture();
        cameraId = cameraId == 0 ? 1 : 0;
        boolean r = startCapture(context, previewTexture, previewWidth, previewHeight);

        if (!r) {
            cameraId = defualtId;
        }

        return r;
    }

    public synchronized boolean restartCapture() {
        stopCapture();
        return startCapture(context, previewTexture, previewWidth, previewHeight);
    }

    public int getActiveWidth() {
        return activeWidth;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Probes the handle through getParameters; an exception is treated as a lost camera and
     * triggers full teardown.
     */
    public synchronized boolean isCameraOpen() {
        if (camera == null) return false;
        try {
            if (camera.getParameters() == null) {
                return false;
            }
        }catch (Exception e) {
            LogHelper.logError("camera is closed exception!");
            stopCapture();
            return false;
        }
        return true;
    }

    /**
     * size must be formatted like "1920X1080", giving 1920 by 1080. A malformed string throws
     * before the try block and reaches the caller. It returns true whenever a camera is open, and
     * reports failures through the callback with null data instead.
     */
    public synchronized boolean takePicture(final CameraCallback callback, final String size) {
        if (camera == null) return false;
        final int pictureWidth = Integer.valueOf(size.split("X")[0]);
        final int pictureHeight = Integer.valueOf(size.split("X")[1]);
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureSize(pictureWidth, pictureHeight);
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            camera.setParameters(parameters);
            // Rotation is captured at request time, so the value passed to the callback reflects
            // the device pose when the shot was asked for.
            final int rotation = getImageRotation();
            LogHelper.logError("takepic :" + size +"    :" + rotation +"     -->" + cameraInfo.orientation);
            camera.takePicture(null, null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // The preview stops after a still capture, so it is restarted here before the
                    // result is handed over.
                    camera.startPreview();
                    // The result is delivered on a new thread, and empty data is passed as null.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onPictureTaken(new PictureData(pictureWidth, pictureHeight, (data == null || data.length <= 0)?null:data), rotation);
                            }
                        }
                    }).start();
                }
            });
        } catch (Exception e) {
            LogHelper.logError("take pic failed:" + e.toString());
            try {
                if (camera != null) {
                    camera.startPreview();
                }
            } catch (Exception e1){

            }
            // On failure the callback runs on the calling thread, still inside the instance lock.
            if (callback != null) {
                callback.onPictureTaken(new PictureData(pictureWidth, pictureHeight, null), getImageRotation());
            }
        }
        return true;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera1) {
        if (fpsWindowStart == 0) {
            fpsWindowStart = System.currentTimeMillis();
        }

        frameCount++;
        // Logs the average rate over a window of about 8 s that also holds more than 80 frames:
        // 200 frames in 8 s logs 25.
        if (frameCount > 80 && System.currentTimeMillis() - fpsWindowStart >= 7990) {
            LogHelper.logError("frame: " + (frameCount/8));
            frameCount = 0;
            fpsWindowStart = System.currentTimeMillis();
        }

        synchronized (frameLock) {
            if (lastFrame == null || lastFrame.length != data.length) {
                lastFrame = new byte[data.length];
            }
            System.arraycopy(data, 0, lastFrame, 0, data.length);
        }

        // The listener receives the camera's own buffer, which goes back into the queue right
        // after it returns, so it must copy any data it keeps.
        synchronized (callbackLock) {
            if (frameCallback != null) {
                frameCallback.onVideoCapture(data, data.length);
            }
        }

        // Returns the buffer to the camera's queue. Only three buffers exist, so frames stop once
        // they are all held. lastFrame holds its own copy, so the camera may reuse this array.
        if (cameraId < 2 && camera1 != null) camera1.addCallbackBuffer(data);
    }

    /**
     * Passing null stops delivery; the lock keeps the swap from racing with a callback in
     * progress.
     */
    public void setFrameCallback(CaptureListener listener) {
        synchronized (callbackLock) {
            LogHelper.logError("cap :" +listener);
            frameCallback = listener;
        }
    }

    public synchronized boolean setTorch(boolean on) {
        // Refused whenever camera id 1 is selected, even if that camera is open.
        if (camera == null || cameraId == 1) {
            return  false;
        }

        try {
            Camera.Parameters params = camera.getParameters();
            if (params == null)
                return false;
            if (on)
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            else  params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            LogHelper.logError("set flash :" +on);
        } catch (Exception e) {
            LogHelper.logError("set flash fail :" +e.toString());
            return false;
        }

        return true;
    }

    /**
     * Width and height are the requested picture size, not dimensions decoded from the JPEG; data
     * is null when the capture failed.
     */
    public class PictureData {
        private byte[] data;
        private int width;
        private int height;

        public PictureData(int width, int height, byte[] data) {
            this.width = width;
            this.height = height;
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }
    }

    private void setFpsRange(Camera.Parameters params, int minApproxFpsInt, int maxApproxFpsInt) {
        final int conversionFactor = 1000;
        // Camera fps ranges are expressed in frames per 1000 seconds
        minApproxFpsInt *= conversionFactor;
        // With the 25,25 request, both bounds become 25000.
        maxApproxFpsInt *= conversionFactor;

        final List<int[]> supportedFpsRanges = params.getSupportedPreviewFpsRange();
        LogHelper.logError("Supported FPS ranges: " + formatFpsRanges(supportedFpsRanges));
        if (supportedFpsRanges == null || supportedFpsRanges.isEmpty()) return;

        int[] closestRange = null;
        int fpsMin = 0;
        int fpsMax = 0;
        // Takes the first listed range whose min is at least 24000 and whose max is at most 26000:
        // [24000,25000] is taken, while [15000,30000] and [30000,30000] are not.
        for (final int[] range : supportedFpsRanges) {
            fpsMin = range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
            fpsMax = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];

            if (fpsMin + conversionFactor >= minApproxFpsInt
                    && fpsMax - conversionFactor <= maxApproxFpsInt) {
                closestRange = range;
                break;
            }

        }

        // With no match the parameters stay untouched; the numbers logged belong to the last range
        // examined, not to a candidate.
        if (closestRange == null) {
            LogHelper.logError("No suitable FPS range?" + fpsMin + "X" + fpsMax);
            return;
        }

        final int[] currentFpsRange = new int[2];
        params.getPreviewFpsRange(currentFpsRange);
        // Skips setting a range the parameters already hold.
        if (Arrays.equals(currentFpsRange, closestRange)) {
            LogHelper.logError("FPS range already set to " + Arrays.toString(closestRange));
            return;
        }

        LogHelper.logError("Setting FPS range to " + Arrays.toString(closestRange));
        params.setPreviewFpsRange(closestRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                closestRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
    }

    /**
     * Renders, for example, two ranges as "[[15000, 30000], [30000, 30000]]" for logging.
     */
    private static String formatFpsRanges(final Collection<int[]> fpsRanges) {
        if (fpsRanges == null || fpsRanges.isEmpty()) return "[]";
        final StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (final Iterator<int[]> it = fpsRanges.iterator(); it.hasNext(); ) {
            sb.append(Arrays.toString(it.next()));
            if (it.hasNext()) sb.append(", ");
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * Opens the requested camera only for the query if none is open, and closes it again before
     * returning. If a different id is already open, it returns null without touching it.
     */
    public synchronized YCameraParam getCameraParams(int id) {
        LogHelper.logError(" getparams id-->"+id);
        boolean nextOpen = false;
        YCameraParam param = new YCameraParam();
        try {
            if (camera == null) {
                camera = Camera.open(id);
                nextOpen = true;
            } else if (cameraId != id) {
                LogHelper.logError("id err!");
                return null;
            }

            Camera.Parameters params = camera.getParameters();
            if (params == null) {
                if (nextOpen) {
                    camera.release();
                    camera = null;
                }
                return null;
            }
            List<Camera.Size> psize = params.getSupportedPreviewSizes();
            List<Camera.Size> pictupresize = params.getSupportedPictureSizes();

            // Also refreshes the maxZoom field that setZoom checks.
            param.mMaxZoom = maxZoom = params.getMaxZoom();
            param.mCameraId = id;

            if (psize != null) {
                for (Camera.Size s : psize) {
                    LogHelper.logDebug("all v size: " + s.width + "x" + s.height);
                    // Only 1920X1080, 1280X720 and 640X480 are offered as preview sizes, and only
                    // when the camera lists them.
                    if ((s.width == 1920 && s.height == 1080) || (s.width == 1280 && s.height == 720) || (s.width == 640 && s.height == 480)) {
                        param.mSupportPreviewSizes.add(s.width + "X" + s.height);
                    }
                }
                // Sorts by ascending pixel area, so 640X480 (307200) comes before 1280X720
                // (921600).
                Collections.sort(param.mSupportPreviewSizes, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return compareSizes(o1, o2);
                    }

                    public int compareSizes(String s1, String s2) {
                        return Integer.parseInt(s1.split("X")[0]) * Integer.parseInt(s1.split("X")[1]) - Integer.parseInt(s2.split("X")[0]) * Integer.parseInt(s2.split("X")[1]);
                    }
                });

            }

            if (pictupresize == null || pictupresize.isEmpty()){
            } else if (pictupresize.size() <= 2) {
                for (Camera.Size s : pictupresize) {
                    param.mSupportedPictureSizes.add(s.width + "X" + s.height);
                }
            } else {
                List<String> sizeSorted = new ArrayList<>();
                for (Camera.Size s : pictupresize) {
                    sizeSorted.add(s.width + "X" + s.height);
                }
                Collections.sort(sizeSorted, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return compareSizes(o1, o2);
                    }

                    public int compareSizes(String s1, String s2) {
                        return Integer.parseInt(s1.split("X")[0]) * Integer.parseInt(s1.split("X")[1]) - Integer.parseInt(s2.split("X")[0]) * Integer.parseInt(s2.split("X")[1]);
                    }
                });
                for (String s : sizeSorted) {
                    LogHelper.logDebug("sort p size: " + s);
                }
                // From the area-sorted list it takes the second largest, then the fifth largest,
                // or the third largest when there are five or fewer. With six sizes that is index
                // 4 and index 1; with three it is index 1 and index 0.
                param.mSupportedPictureSizes.add(sizeSorted.get(sizeSorted.size() - 2));
                param.mSupportedPictureSizes.add(sizeSorted.get(sizeSorted.size()>5 ? sizeSorted.size()-5 :sizeSorted.size()-3));
            }

            // Do not leave a camera opened only for querying
            if (nextOpen) {
                camera.release();
                camera = null;
            }

            for (String ss : param.mSupportedPictureSizes) {
                LogHelper.logInfo("picture size: " + ss);
            }
            for (String s : param.mSupportPreviewSizes) {
                LogHelper.logInfo("preview size: " + s);
            }
            LogHelper.logDebug("zoom size: " + param.mMaxZoom);
            return param;

        }catch (Exception e) {
            LogHelper.logError("camera occupied:    " + e.toString());
            // Releases only a camera this call opened; a running session is left alone.
            if (nextOpen && camera != null) {
                camera.release();
                camera = null;
            }
        }

        return null;
    }
}
