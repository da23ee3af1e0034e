package com.zenlalio.mrec.comm.ylcamera;

/**
 * Result of CameraController.takePicture, delivered on a worker thread. The picture's data is null
 * when the capture failed.
 */
public interface CameraCallback {
    void onPictureTaken(CameraController.PictureData picture, int rotation);
}
