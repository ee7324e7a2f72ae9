// Stand-in for glide-transformations' jp.wasabeef.glide.transformations.BlurTransformation
// (no Glide 3 build with this constructor is served). Own plain-Java code: three box-blur
// passes per direction over the ARGB pixels, which approximate a Gaussian of the given radius.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransformation extends BitmapTransformation {
    private static final int PASSES = 3;
    private final int radius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int w = toTransform.getWidth();
        int h = toTransform.getHeight();
        if (radius < 1 || w == 0 || h == 0) {
            return toTransform;
        }
        int[] a = new int[w * h];
        int[] b = new int[w * h];
        toTransform.getPixels(a, 0, w, 0, 0, w, h);
        for (int i = 0; i < PASSES; i++) {
            boxPass(a, b, w, h, true);
            boxPass(b, a, w, h, false);
        }
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        result.setPixels(a, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * One sliding-window box blur of width 2*radius+1 along every row (horizontal) or column,
     * with edge pixels repeated; the cost does not depend on the radius.
     */
    private void boxPass(int[] in, int[] out, int w, int h, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int div = 2 * radius + 1;
        int half = radius;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * w : line;
            long sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + clamp(i, len) * step];
                sa += p >>> 24; sr += (p >> 16) & 0xff; sg += (p >> 8) & 0xff; sb += p & 0xff;
            }
            for (int x = 0; x < len; x++) {
                // Rounded means, so repeated passes keep the overall brightness.
                out[base + x * step] = (int) ((sa + half) / div) << 24 | (int) ((sr + half) / div) << 16
                        | (int) ((sg + half) / div) << 8 | (int) ((sb + half) / div);
                int add = in[base + clamp(x + radius + 1, len) * step];
                int sub = in[base + clamp(x - radius, len) * step];
                sa += (add >>> 24) - (sub >>> 24);
                sr += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                sg += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                sb += (add & 0xff) - (sub & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    @Override
    public String getId() {
        return "jp.wasabeef.glide.transformations.BlurTransformation(radius=" + radius + ")";
    }
}
