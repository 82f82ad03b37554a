/*
 * Wraps android.hardware.Camera's static calls to count and open cameras, test for a front or back
 * camera and work out the preview rotation. Camera facts pass through the plain CameraInfo2
 * holder, which both hasCamera and getCameraDisplayOrientation fill through getCameraInfo. Nothing
 * is kept between calls.
 */
package com.myratrica;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Opens the device cameras and tells how they are mounted, for ActivityCamera's preview.
 */
public class CameraHelper {

    public CameraHelper(Activity activity) {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(int id) {
        return Camera.open(id);
    }

    public boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private boolean hasCamera(int facing) {
        // One holder is refilled for each id, and the scan stops at the first camera facing the
        // requested way. With zero cameras the loop never runs and the answer is false.
        CameraInfo2 info = new CameraInfo2();
        for (int id = 0; id < getNumberOfCameras(); id++) {
            getCameraInfo(id, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies only facing and orientation from the platform's record, overwriting what the caller's
     * holder held.
     */
    public void getCameraInfo(int id, CameraInfo2 info) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(id, cameraInfo);
        info.facing = cameraInfo.facing;
        info.orientation = cameraInfo.orientation;
    }

    /**
     * The degrees the camera's image must turn clockwise to stand upright on the display as it is
     * now rotated. A front camera's image is not yet mirrored, so the display's rotation adds to it.
     */
    public int getCameraDisplayOrientation(Activity activity, int id) {
        int degrees = 0;
        // ROTATION_0, and any value not listed, leaves degrees at 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(id, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        // Example: a back camera mounted at 90 on a display turned 270 gives (90 - 270 + 360) %
        // 360 = 180. The added 360 matters because Java's % keeps the sign of the left operand.
        return (info.orientation - degrees + 360) % 360;
    }

    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }
}
