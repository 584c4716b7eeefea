package com.meizu.flyme.toolbox.util;

import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

public class ImageUtils2 {

    private static final String TAG = "ImageUtils2";

    /**
     * Returns the clockwise rotation, 0, 90, 180 or 270, that the file's EXIF orientation asks
     * for. A file without EXIF data, an unreadable file, or a mirrored orientation gives 0.
     */
    public static int readRotationDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.w(TAG, "readRotationDegree failed for " + path + ": " + e.getMessage());
            return 0;
        }
    }
}
