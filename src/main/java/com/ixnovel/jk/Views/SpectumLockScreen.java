/*
 * Draws a 32-bar audio spectrum of AuxEngine's BASS mixer output, but only while enabled is true.
 * updateSpec asks for a redraw, and each onDraw reads a fresh FFT from the mixer. The FFT bins are
 * grouped into logarithmic bands and each band's peak is scaled in decibels to the view height
 * saved by onSizeChanged.
 */
package com.ixnovel.jk.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixnovel.jk.services.AuxEngine;
import com.un4seen.bass.BASS;

import java.nio.ByteBuffer;

public class SpectumLockScreen extends View {
    public Boolean Paused = false;
    public boolean enabled = false;
    double fftPeakHeight = 0;
    final int BANDS = 32;
    RectF rect = new RectF();
    int xPercent = 0;
    private int width;
    private int height;
    private Style style;
    public SpectumLockScreen(Context context) {
        this(context, null);
    }

    public SpectumLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        style = new Style();
        style.init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (enabled) {
            canvas.save();
            // 2048 bytes hold the 512 floats that BASS_DATA_FFT1024 returns, half the 1024-sample
            // FFT size.
            ByteBuffer bbuf = ByteBuffer.allocateDirect(2048);
            // On Android a null order selects little-endian.
            bbuf.order(null);
            BASS.BASS_ChannelGetData(AuxEngine.mixer, bbuf, BASS.BASS_DATA_FFT1024);
            float[] fft = new float[512];
            bbuf.asFloatBuffer().get(fft);
            double minDBValue = -60;
            double maxDBValue = 0;
            double dbScale = maxDBValue - minDBValue;
            float[] BarData = new float[BANDS + 2];
            int x;
            int b0 = 0;
            for (x = 0; x < BANDS; x++) {
                float peak = 0;
                // Band edges grow as powers of two up to 2^9: x=0 gives 1, x=15 gives about 20 and
                // x=31 gives 512, which is then capped at 511. Each band takes at least one bin.
                int b1 = (int) Math.pow(2.0, x * 9.0 / (BANDS - 1));
                if (b1 <= b0)
                    b1 = b0 + 1;
                if (b1 > 511)
                    b1 = 511;
                // The index is offset by one, so bin 0 is skipped. With b1 capped at 511, the
                // reads stay within fft[1] to fft[511].
                for (; b0 < b1; b0++)
                    if (peak < fft[1 + b0])
                        peak = fft[1 + b0];
                BarData[x] = peak;
                // The peak maps from the range -60 to 0 dB onto the height. A peak of 1.0 gives 0
                // dB and a full-height bar, and 0.01 gives -40 dB and a third of the height. Only
                // the top is clamped.
                double fftBucketHeight = ((20 * Math.log10(BarData[x])) - minDBValue) / dbScale * height;
                if (fftBucketHeight >= height) fftBucketHeight = height;
                // Integer division gives the slot width: a width of 640 gives 20 px per slot,
                // which holds an 18 px bar and a 2 px gap.
                xPercent = (width / BANDS) * x;
                drawBar(canvas, xPercent, (int) (height - fftBucketHeight), xPercent + 18, height);
            }
        }
    }

    public void updateSpec() {
        // postInvalidate may be called from a thread other than the UI thread.
        postInvalidate();
    }

    void drawBar(Canvas canvas, int left, int top, int right, int bottom) {
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, 5, 5, style.barPaint);
    }

    /**
     * Holds the bar paint, which the constructor creates through init.
     */
    public class Style {
        Paint barPaint;

        private void init() {
            barPaint = new Paint();
            barPaint.setStyle(Paint.Style.FILL);
            barPaint.setColor(Color.WHITE);
            barPaint.setAntiAlias(true);
        }

        private void clean() {
            barPaint = null;
        }

    }
}
