package com.ixnovel.jk.CoverFlow.bitmapUtils;

import android.graphics.Bitmap;

/**
 * Scales a bitmap down to fit maxW by maxH, keeping its aspect ratio.
 */
public class BitmapUtils {
    public static Bitmap resizeBitmap(Bitmap src, int maxW, int maxH) {
        if (src == null) return null;
        float scale = Math.min(1f, Math.min((float) maxW / src.getWidth(), (float) maxH / src.getHeight()));
        if (scale >= 1f) return src;
        return Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * scale), Math.round(src.getHeight() * scale), true);
    }
}
