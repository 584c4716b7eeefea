/*
 * Aligns a camera preview with the current screen rotation and rotates bitmaps in memory.
 * setCameraDisplayOrientation combines the sensor's mounting angle with the display rotation,
 * applies the result to the camera and returns it in degrees.
 */
package com.meizu.flyme.toolbox.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.view.Surface;

public class CameraUtils {
    public static int setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        int result;
        CameraInfo info =
                new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        // Stays 0 if the display reports a value other than the four Surface constants.
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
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

        // Front example: sensor 270 and display 90 give (270 + 90) % 360 = 0, then (360 - 0) % 360
        // = 0. Back example: sensor 90 and display 270 give (90 - 270 + 360) % 360 = 180; the
        // added 360 keeps the value non-negative.
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
        return result;
    }

    /**
     * The input is consumed: when createBitmap returns a new object the original is recycled and
     * must not be used again, while a null or identical result returns the input unrecycled.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotateBitmap == null) {
            rotateBitmap = bitmap;
        }
        if (rotateBitmap != bitmap) {
            bitmap.recycle();
        }
        return rotateBitmap;
    }
}
