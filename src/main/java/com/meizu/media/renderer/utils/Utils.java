/*
 * Static helpers for the camera app: UTF-8 decoding, closing without throwing, building JPEG
 * paths, and picking a camera preview size. Every path is built as workDir/camera/name, where
 * workDir starts as /sdcard and changes only through setWorkDir.
 */
package com.meizu.media.renderer.utils;

import android.hardware.Camera;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Utils {

    private static final String CAMERA_FOLDER = "camera";
    private static String sWorkDirectory = "/sdcard";
    private static Date currentData = new Date();
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");

    public static String byteToString(byte[] b) {
        String text = null;
        // Returns null instead of throwing when decoding fails, including for a null array.
        try {
            text = new String(b, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    public static void closeSilently(final Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // Any Throwable from close is logged as a warning and swallowed, so callers never see a
        // close failure.
        try {
            closeable.close();
        } catch (final Throwable t) {
            Log.w("Utils", "close fail", t);
        }
    }

    public static String getDstPath() {
        return sWorkDirectory + "/" + CAMERA_FOLDER + "/dst.jpg";
    }

    public static String getNewPicturePath() {
        // The shared Date is reset to now on each call, giving names of the form IMG_ followed by
        // a yyyyMMdd_HHmmss timestamp.
        currentData.setTime(System.currentTimeMillis());
        return sWorkDirectory + "/" + CAMERA_FOLDER + "/IMG_" + formatter.format(currentData) + ".jpg";
    }

    /**
     * Tries ratio tolerances 0.1, 0.17 and 0.23 in turn. Within the first tolerance that matches
     * any size, it picks the size whose height is nearest h; only if all three fail does it ignore
     * the ratio. Example: w=1920, h=1080 gives ratio 1.778, so 1280x720 passes the 0.1 test while
     * 1440x1080 (ratio 1.333) fails all three. A null or empty list returns null.
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        final double ratio = ((double) w) / h;
        final double US16X9 = 0.1;
        final double US4X3 = 0.17;
        final double GC5008 = 0.23;
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // Try to find an size match aspect ratio and size
        optimalSize = getOptimalPreviewSize(sizes, US16X9, ratio, minDiff, targetHeight);

        if(optimalSize == null) {
            optimalSize = getOptimalPreviewSize(sizes, US4X3, ratio, minDiff, targetHeight);
        }

        if(optimalSize == null) {
            optimalSize = getOptimalPreviewSize(sizes, GC5008, ratio, minDiff, targetHeight);
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                // Strict less-than keeps the earliest size when two are equally far from the
                // target height.
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        return optimalSize;
    }

    public static String getPath(String fileName) {
        return sWorkDirectory + "/" + CAMERA_FOLDER + "/" + fileName +".jpg";
    }

    public static String getSrcPath() {
        return sWorkDirectory + "/" + CAMERA_FOLDER + "/src.jpg";
    }

    public static void initWorkDir() {
        File file = new File(sWorkDirectory, CAMERA_FOLDER);
        if (!file.exists()||!file.isDirectory()) {
            file.mkdirs();
        }
    }

    public static void setWorkDir(String path) {
        // Only a changed path creates the folder, so the default /sdcard folder comes from
        // initWorkDir.
        if (!sWorkDirectory.equals(path)) {
            sWorkDirectory = path;
            File file = new File(sWorkDirectory, CAMERA_FOLDER);
            if (!file.exists()|| !file.isDirectory()) {
                file.mkdirs();
            }
        }
    }

    private static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, double AR_TOL, double ratio, double minDiff, int targetHeight) {
        Camera.Size optimalSize = null;
        for (Camera.Size size : sizes) {
            double newRatio = ((double) size.width) / size.height;
            // minDiff is a copy here, so each tolerance pass starts from the caller's value.
            if (Math.abs(newRatio - ratio) > AR_TOL) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        return optimalSize;
    }

}
