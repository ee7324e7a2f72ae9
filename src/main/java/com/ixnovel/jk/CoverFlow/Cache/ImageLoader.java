/*
 * Decodes an image file in two passes: the first reads only the size, the second decodes it
 * subsampled by a power of two.
 */
package com.ixnovel.jk.CoverFlow.Cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file subsampled to about the target width; null on failure.
 */
public class ImageLoader {
    public static Bitmap decodeBitmap(String path, int targetWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // An unreadable file gives a width of 0 or less, and null is returned.
        if (options.outWidth <= 0) return null;
        int sample = 1;
        // For example, width 1000 with target 200 gives sample 4, a 250-pixel-wide result.
        while (options.outWidth / (sample * 2) >= targetWidth) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
