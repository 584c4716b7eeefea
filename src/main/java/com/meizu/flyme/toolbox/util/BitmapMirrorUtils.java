/*
 * Both mirror operations follow one pattern: make a blank bitmap with the source's size, config
 * and density, then read the source a row at a time and write each row out, moved or reversed.
 * Callers choose the method by the picture's turn and own both bitmaps afterwards.
 */
package com.meizu.flyme.toolbox.util;

import android.graphics.Bitmap;

/**
 * Mirrors a front-camera picture that has already been turned to the display orientation, so it
 * matches the mirrored preview. The preview mirrors the sensor frame left to right before turning
 * it; after a turn of 90 or 270 degrees that axis lies vertically, after 0 or 180 horizontally.
 * Each method returns a new bitmap and leaves the source to the caller. Pixels are copied a row at
 * a time, so only one row is held besides the two bitmaps.
 */
public class BitmapMirrorUtils {

    /**
     * For a picture turned by 90 or 270 degrees: flips top to bottom, so row 0 becomes the last
     * row.
     */
    public static Bitmap mirrorSideways(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = createLike(source);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            source.getPixels(row, 0, width, 0, y, width, 1);
            // Row y lands at height - 1 - y. With height 4, rows 0, 1, 2 and 3 land at 3, 2, 1 and
            // 0.
            result.setPixels(row, 0, width, 0, height - 1 - y, width, 1);
        }
        return result;
    }

    /**
     * For a picture turned by 0 or 180 degrees: flips left to right, so column 0 becomes the last
     * column.
     */
    public static Bitmap mirrorUpright(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = createLike(source);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            source.getPixels(row, 0, width, 0, y, width, 1);
            // Swaps from both ends toward the middle. With width 5 the pairs are (0,4) and (1,3),
            // and the centre pixel 2 stays in place.
            for (int left = 0, right = width - 1; left < right; left++, right--) {
                int pixel = row[left];
                row[left] = row[right];
                row[right] = pixel;
            }
            result.setPixels(row, 0, width, 0, y, width, 1);
        }
        return result;
    }

    private static Bitmap createLike(Bitmap source) {
        // Some bitmaps report no config; ARGB_8888 is used for those.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), config);
        // The density is copied so the result draws at the same scale as the source.
        result.setDensity(source.getDensity());
        return result;
    }
}
