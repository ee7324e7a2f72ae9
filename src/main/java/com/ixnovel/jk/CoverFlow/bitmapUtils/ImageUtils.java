/*
 * Decodes the image behind a Uri through MediaStore and the Context's ContentResolver, then passes
 * it to BitmapUtils.resizeBitmap with 1024 by 1024. An IOException while reading yields null
 * instead of being thrown.
 */
package com.ixnovel.jk.CoverFlow.bitmapUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

public class ImageUtils {

    public static Bitmap readBitmapFromURL(Context context, Uri uri) throws IOException {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtils.resizeBitmap(MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri), 1024, 1024);
        } catch (IOException ex) {
        }
        return bitmap;
    }

}
