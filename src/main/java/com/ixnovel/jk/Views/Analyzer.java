/*
 * Renders visualisations of a BASS audio channel onto a transparent SurfaceView from a background
 * thread. Starts or resume launch a thread running run, which locks the canvas, clears it, reads
 * FFT data, float samples or levels from the channel set by setChan, draws bars or lines, posts
 * the frame and sleeps out the rest of the frame period computed in init. surfaceChanged supplies
 * the size, the reflection height, the paints and the sample buffer that drawing reads. Bar and
 * peak values are smoothed in fields kept from frame to frame, and pause ends the loop by clearing
 * canDraw and joining the thread. The setters return this so they can be chained.
 */
package com.ixnovel.jk.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Draws on its own thread at about 25 frames per second, in one of three modes chosen by Mode: 0
 * spectrum bars, 1 waveform, 2 left/right level meters.
 */
public class Analyzer extends SurfaceView implements Runnable, SurfaceHolder.Callback {

    //------------------------------------------------------------------------------------------------------------
    // Variables Globales
    //------------------------------------------------------------------------------------------------------------
    Canvas canvas;
    SurfaceHolder surfaceHolder;
    /**
     * The current drawing thread; run keeps looping only while this field still refers to the
     * thread running it, so assigning a new thread retires the old loop after its current frame.
     */
    volatile Thread thread = null;
    /**
     * Checked by run before each frame; cleared by pause, and by run itself once a paused display
     * has faded out.
     */
    volatile boolean canDraw = false;
    /**
     * While true, mode 0 feeds all-zero spectra and mode 2 stops reading levels, so the bars fall
     * away instead of freezing.
     */
    public boolean Paused = false;

    /**
     * Left edge in pixels of the current spectrum bar, not a percentage: band spacing mWidth /
     * BANDS times the band index.
     */
    int xPercent = 0;

    //------------------------------------------------------------------------------------------------------------
    // Kinetics Drawing
    //------------------------------------------------------------------------------------------------------------
    final float barFallDelay = 1;
    /**
     * Weight of the old value when a level drops: new = (delay * old + current) / (delay + 1).
     * Over silence, bars with weight 1 halve each frame, while a peak of 1.0 with weight 10 falls
     * to 10/11, about 0.909.
     */
    final float peakFallDelay = 10;

    //------------------------------------------------------------------------------------------------------------
    // Graphics and Custom Styles
    //------------------------------------------------------------------------------------------------------------
    private Style style;

    //------------------------------------------------------------------------------------------------------------
    // Bars Visualizer
    //------------------------------------------------------------------------------------------------------------
    RectF rect = new RectF();

    //------------------------------------------------------------------------------------------------------------
    // Spectrum Visualizer
    //------------------------------------------------------------------------------------------------------------
    ByteBuffer bbuf;
    /**
     * Replaced by a new zeroed array each frame in mode 0; while paused it stays all zeros, so the
     * smoothing decays the bars.
     */
    float[] fft = new float[1024];

    /**
     * Number of spectrum bars; the band split in run spreads them over FFT bins 1 to 512 on a
     * logarithmic scale.
     */
    final int BANDS = 34;
    /**
     * Floor of the dB scale: a level at this value maps to zero height, and anything at or below
     * it is clamped to a 1 pixel bar.
     */
    double minDBValue = -90;
    double maxDBValue = 0;
    /**
     * From the field defaults -90 and 0 it is 90; setMinDBValue computes it again.
     */
    double dbScale = maxDBValue - minDBValue;

    /**
     * Pixel heights of the current band's bar and peak cap above the mirror line, recomputed for
     * each band on every frame.
     */
    double fftBucketHeight = 0;
    double fftPeakHeight = 0;
    double fftBucketMirrorHeight = 0;
    double fftPeakMirrorHeight = 0;

    /**
     * dB of the smoothed bar and peak for the current band; a zero magnitude gives negative
     * infinity, which the height clamp turns into 1 pixel.
     */
    double dbValue = -60;
    double dbValuePeak = -60;

    /**
     * Smoothed magnitudes per band kept between frames; both jump straight up to a higher reading,
     * then BarData falls quickly and PeakData slowly.
     */
    float BarData[] = new float[BANDS];
    float PeakData[] = new float[BANDS];

    //------------------------------------------------------------------------------------------------------------
    // VU Meter
    //------------------------------------------------------------------------------------------------------------
    double PeakMeterLHeight = 0;
    double PeakMeterRHeight = 0;
    /**
     * Heights of the slow-falling peak caps in mode 2; once both are down to 1 pixel while paused,
     * run stops drawing.
     */
    double PeakMeterLHeightPeaks = 0;
    double PeakMeterRHeightPeaks = 0;

    /**
     * The same meter heights scaled into the reflection strip below the mirror line.
     */
    double PeakMeterLHeightMirror = 0;
    double PeakMeterRHeightMirror = 0;
    double PeakMeterLHeightPeaksMirror = 0;
    double PeakMeterRHeightPeaksMirror = 0;

    //------------------------------------------------------------------------------------------------------------
    // Width / Height Analyzer
    //------------------------------------------------------------------------------------------------------------
    private int mWidth;
    private int mHeight;
    /**
     * Read by run each frame and by Style.init; setMode also rebuilds the paints, which a direct
     * assignment does not.
     */
    public int Mode = 0;
    /**
     * Smoothed dB levels for mode 2, starting at -60; the plain pair falls with barFallDelay and
     * the ...Peaks pair with peakFallDelay.
     */
    double peakDataLeft = -60;
    double peakDataRight = -60;
    double peakDataLeftPeaks = -60;
    double peakDataRightPeaks = -60;

    //------------------------------------------------------------------------------------------------------------
    // Bars reflection
    //------------------------------------------------------------------------------------------------------------
    private int mirrorHeight;       // Mirror height
    /**
     * mirrorHeight is only recomputed in surfaceChanged, so a change here resizes the reflection
     * strip at the next surface change.
     */
    private boolean isMirrored = false;   // Mirrored
    RectF rectMirror = new RectF();

    //------------------------------------------------------------------------------------------------------------
    // Percentage equalizer
    //------------------------------------------------------------------------------------------------------------
    int Percentage = 100;

    //------------------------------------------------------------------------------------------------------------
    // Frame Time
    //------------------------------------------------------------------------------------------------------------
    double frames_per_second;
    /**
     * Derived in init from 25 frames per second: 0.04 s, 40 ms and 40,000,000 ns per frame.
     */
    double frame_time_seconds;
    double frame_time_ms;
    double frame_time_ns;
    /**
     * nanoTime at the start of a frame and at the end of its drawing; delta_t is the part of the
     * frame period still left to sleep.
     */
    double tLF, tOER;
    double delta_t;

    //------------------------------------------------------------------------------------------------------------
    // WaveForm
    //------------------------------------------------------------------------------------------------------------
    float[] Wavepcm;
    /**
     * Allocated only in surfaceChanged with room for mWidth * 8 floats of 4 bytes each.
     */
    ByteBuffer Wavebbuf;
    /**
     * Y of the previous waveform column, so each column draws a vertical line from the last sample
     * to the current one; reset to mid-height on surface change.
     */
    float mLastYL;
    float mLastYR;
    int WavelevelL,WavelevelR;
    float WavepointsL[] = new float[4];
    float WavepointsR[] = new float[4];

    //------------------------------------------------------------------------------------------------------------
    // Media Stream
    //------------------------------------------------------------------------------------------------------------
    int chan;

    /**
     * Each of the three constructors ends in init, so the holder callback, buffers and frame
     * timing are set up the same way.
     */
    public Analyzer(Context context) {
        super(context);
        init();
    }

    public Analyzer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Analyzer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Registers this view for surface callbacks, makes the surface format transparent, builds the
     * paints and the FFT buffer, and fixes the frame period used by run.
     */
    public void init(){
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        style = new Style();
        // 4096 bytes hold the 1024 floats of a 2048-point FFT, read back as little-endian floats.
        bbuf = ByteBuffer.allocateDirect(4096);
        bbuf.order(ByteOrder.LITTLE_ENDIAN);

        // Frame Time Calculations
        frames_per_second = 25;
        frame_time_seconds = 1.0/frames_per_second;
        frame_time_ms = 1000.0*frame_time_seconds;
        frame_time_ns = 1000000.0*frame_time_ms;
    }

    /**
     * Channel handle passed to every BASS call in run; it is read afresh each frame, so it can be
     * changed while drawing.
     */
    public void setChan(int chan) {
        this.chan = chan;
    }

    /**
     * Draw loop: it ends when canDraw is cleared or when thread is pointed at a different thread.
     */
    @Override
    public void run() {

        tLF = System.nanoTime();
        delta_t = 0;

        while(canDraw && thread == Thread.currentThread()){
            // An invalid surface skips the frame, including its sleep, and is checked again at
            // once.
            if (!surfaceHolder.getSurface().isValid())
                continue;

            // lockCanvas may return null; then nothing is drawn or posted, but the frame timing
            // below still runs.
            canvas = surfaceHolder.lockCanvas();

            if(canvas != null) {
                // CLEAR mode wipes the previous frame to fully transparent pixels instead of
                // painting over it.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                switch (Mode) {
                    case 0:
                        if (!this.Paused) {
                            // Copies 1024 FFT magnitudes into bbuf, then into a fresh fft array.
                            BASS.BASS_ChannelGetData(chan, bbuf, BASS.BASS_DATA_FFT2048);
                            fft = new float[1024];
                            bbuf.asFloatBuffer().get(fft);
                        } else {
                            fft = new float[1024];
                        }
                        boolean allZero = true;
                        // Bars
                        int b0 = 0;

                        // b0 carries on from the previous band, and band i ends at bin 2^(i*9/33):
                        // low bands are one bin wide, high bands wide, with band 32 ending at 423
                        // and band 33 at 512.
                        for (int i = 0; i < BANDS; i++) {
                            float peak = 0;
                            int b1 = (int) Math.pow(2, i * 9.0 / (BANDS - 1));
                            if (b1 <= b0) b1 = b0 + 1; // make sure it uses at least 1 FFT bucket
                            if (b1 > 1023) b1 = 1023;
                            // Bin 0 is skipped because the loop reads fft[1 + b0]; the band's
                            // loudest bin becomes its peak.
                            for (; b0 < b1; b0++)
                                if (peak < fft[1 + b0])
                                    peak = fft[1 + b0];

                            // Bars
                            if (BarData[i] < peak)
                                BarData[i] = peak;
                            else
                                BarData[i] = (barFallDelay * BarData[i] + peak) / (barFallDelay + 1);

                            // Peaks
                            if (PeakData[i] < peak)
                                PeakData[i] = peak;
                            else
                                PeakData[i] = (peakFallDelay * PeakData[i] + peak) / (peakFallDelay + 1);

                            // 20 * log10 turns the smoothed magnitude into dB, so 1.0 is 0 dB and
                            // 0.01 is -40 dB.
                            dbValue = 20 * Math.log10(BarData[i]);
                            dbValuePeak = 20 * Math.log10(PeakData[i]);

                            //Top
                            fftBucketHeight = (dbValue - minDBValue) / dbScale * (Percentage * (mHeight - mirrorHeight) / 100);
                            // At least 1 pixel, so a silent band still shows a sliver.
                            if (fftBucketHeight <= 0)
                                fftBucketHeight = 1;

                            fftPeakHeight = (dbValuePeak - minDBValue) / dbScale * (Percentage * (mHeight - mirrorHeight) / 100);
                            if (fftPeakHeight <= 0)
                                fftPeakHeight = 1;

                            // Integer division drops the remainder: with mWidth 1000 the bars are
                            // 1000 / 34 = 29 px apart and each is drawn 18 px wide, leaving 11 px
                            // gaps.
                            xPercent = (mWidth / BANDS) * i;

                            // The bar grows upward from the mirror line.
                            drawBar(
                                    canvas,
                                    xPercent,                                            // Left
                                    (int) (mHeight - mirrorHeight - fftBucketHeight),           // Top
                                    xPercent + 18,                               // Right
                                    mHeight - mirrorHeight);                           // Bottom

                            // Peak cap: a 10 px bar whose bottom sits at the peak height.
                            drawBar(
                                    canvas,
                                    xPercent,                                            // Left
                                    (int) (mHeight - mirrorHeight - fftPeakHeight) - 10,   // Top
                                    xPercent + 18,                               // Right
                                    (int) ((mHeight - mirrorHeight - fftPeakHeight)));     // Bottom

                            //Bottom
                            if (this.isMirrored) {
                                // The reflection uses the same dB fraction but scaled into the
                                // mirror strip.
                                fftBucketMirrorHeight = (dbValue - minDBValue) / dbScale * (mirrorHeight);
                                if (fftBucketMirrorHeight <= 0)
                                    fftBucketMirrorHeight = 1;

                                fftPeakMirrorHeight = (dbValuePeak - minDBValue) / dbScale * (mirrorHeight);
                                if (fftPeakMirrorHeight <= 0)
                                    fftPeakMirrorHeight = 1;

                                // Reflections grow downward from the mirror line.
                                drawMirrorBar(
                                        canvas,
                                        xPercent,                                            // Left
                                        mHeight - mirrorHeight,                                //Top
                                        xPercent + 18,                               // Right
                                        (int) (mHeight - mirrorHeight + fftBucketMirrorHeight));              // Bottom

                                drawMirrorBar(
                                        canvas,
                                        xPercent,                                            // Left
                                        (int) (mHeight - mirrorHeight + fftPeakMirrorHeight) - 10,   // Top
                                        xPercent + 18,                               // Right
                                        (int) (mHeight - mirrorHeight + fftPeakMirrorHeight));    // Bottom
                            }

                            // A band counts as active while its slow-falling peak is above 0.0001,
                            // which is -80 dB.
                            if (PeakData[i] > 0.0001)
                                allZero = false;
                        }
                        // While paused, drawing stops once every band is below 0.0001.
                        if (this.Paused && allZero) {
                            // Interrupting its own thread makes the coming sleep throw at once, so
                            // the loop ends without waiting out the frame.
                            canDraw = false;
                            thread.interrupt();
                        }
                        break;
                    case 1:
                        // The length flag asks for mWidth * 8 * 4 bytes, exactly the size of
                        // Wavebbuf; a 1080 px wide surface gives 34,560 bytes, or 8640 floats.
                        BASS.BASS_ChannelGetData(chan, Wavebbuf, BASS.BASS_DATA_FLOAT | mWidth * 8 * 4); // get mWidth*8 float samples
                        // A new array each frame, sized to match the buffer.
                        Wavepcm = new float[mWidth*8];
                        Wavebbuf.asFloatBuffer().get(Wavepcm);

                        // One column per pixel, each taking the float at a*8+1, so floats 1, 9, 17
                        // and so on are drawn.
                        for (int a = 0; a < mWidth; a++) {
                            // The sample is scaled by half the height and taken from 1: a sample
                            // of 0.5 on a 400 px view gives 1 - 100 = -99, drawn 99 px above the
                            // centre line.
                            WavelevelL = (int) (1 - Wavepcm[a*8+1] * mHeight/2);
                            WavepointsL[0] = a;  WavepointsL[1] = mHeight/2 +WavelevelL;
                            WavepointsL[2] = a;  WavepointsL[3] = mLastYL;
                            // Four floats make one segment, from the current sample to the
                            // previous column's y.
                            canvas.drawLines(WavepointsL, 0, 4, style.waveFormPaint);
                            mLastYL = mHeight/2 + WavelevelL;
                        }
                        break;
                    case 2:
                        double peakL = minDBValue;
                        double peakR = minDBValue;
                        int level;
                        // 32769 is above the 32768 limit, so while paused both levels become 0 in
                        // the checks below.
                        int levell = 32769;
                        int levelr = 32769;
                        if (!this.Paused) {
                            // The low word is taken as the left level and the high word as the
                            // right.
                            level = BASS.BASS_ChannelGetLevel(chan);
                            levell = BASS.Utils.LOWORD(level);
                            levelr = BASS.Utils.HIWORD(level);
                        } else {
                            // While paused the loop ends once both peak caps have decayed to the 1
                            // pixel minimum; these heights are from the previous frame.
                            if (PeakMeterLHeightPeaks <= 1 && PeakMeterRHeightPeaks <= 1) {
                                canDraw = false;
                                thread.interrupt();
                            }
                        }
                        // Values above 32768 count as silence; 32768 itself maps to 1.0.
                        if (levell > 32768)
                            levell = 0;
                        if (levelr > 32768)
                            levelr = 0;

                        // Starting at minDBValue makes it the floor for the meters, so silence
                        // never reads below it.
                        if (peakL < BASS_FX.BASS_BFX_Linear2dB((levell / 32768.0)))
                            peakL = BASS_FX.BASS_BFX_Linear2dB((levell / 32768.0));
                        if (peakR < BASS_FX.BASS_BFX_Linear2dB((levelr / 32768.0)))
                            peakR = BASS_FX.BASS_BFX_Linear2dB((levelr / 32768.0));

                        // Bars
                        if (peakDataLeft < peakL)
                            peakDataLeft = peakL;
                        else
                            peakDataLeft = (barFallDelay * peakDataLeft + peakL) / (barFallDelay + 1);

                        // Peak caps fall with weight 10, so a cap 11 dB above the current level
                        // drops by 1 dB per frame.
                        if (peakDataLeftPeaks < peakL)
                            peakDataLeftPeaks = peakL;
                        else
                            peakDataLeftPeaks = (peakFallDelay * peakDataLeftPeaks + peakL) / (peakFallDelay + 1);

                        //Peak Right
                        if (peakDataRight < peakR)
                            peakDataRight = peakR;
                        else
                            peakDataRight = (barFallDelay * peakDataRight + peakR) / (barFallDelay + 1);

                        if (peakDataRightPeaks < peakR)
                            peakDataRightPeaks = peakR;
                        else
                            peakDataRightPeaks = (peakFallDelay * peakDataRightPeaks + peakR) / (peakFallDelay + 1);

                        // The meters use the full height above the mirror line: -30 dB on a 300 px
                        // area with the -90 floor gives 60 / 90 * 300 = 200 px.
                        PeakMeterLHeight = (peakDataLeft - minDBValue) / dbScale * (mHeight - mirrorHeight);

                        if (PeakMeterLHeight <= 0)
                            PeakMeterLHeight = 1;

                        PeakMeterLHeightPeaks = (peakDataLeftPeaks - minDBValue) / dbScale * (mHeight - mirrorHeight);
                        if (PeakMeterLHeightPeaks <= 0)
                            PeakMeterLHeightPeaks = 1;

                        // The left meter spans 150 to 10 px left of centre and the right meter 10
                        // to 150 px right of it, leaving a 20 px gap.
                        drawBar(
                                canvas,
                                mWidth / 2 - 150,                                            // Left
                                (int) (mHeight - mirrorHeight - PeakMeterLHeight),           // Top
                                mWidth / 2 - 10,                               // Right
                                mHeight - mirrorHeight);                           // Bottom

                        drawBar(
                                canvas,
                                mWidth / 2 - 150,                                            // Left
                                (int) (mHeight - mirrorHeight - PeakMeterLHeightPeaks) - 10,   // Top
                                mWidth / 2 - 10,                               // Right
                                (int) (mHeight - mirrorHeight - PeakMeterLHeightPeaks));     // Bottom

                        //Peak Right
                        PeakMeterRHeight = (peakDataRight - minDBValue) / dbScale * (mHeight - mirrorHeight);
                        if (PeakMeterRHeight <= 0)
                            PeakMeterRHeight = 1;

                        PeakMeterRHeightPeaks = (peakDataRightPeaks - minDBValue) / dbScale * (mHeight - mirrorHeight);
                        if (PeakMeterRHeightPeaks <= 0)
                            PeakMeterRHeightPeaks = 1;

                        drawBar(
                                canvas,
                                mWidth / 2 + 10,                                            // Left
                                (int) (mHeight - mirrorHeight - PeakMeterRHeight),           // Top
                                mWidth / 2 + 150,                               // Right
                                mHeight - mirrorHeight);                           // Bottom

                        drawBar(
                                canvas,
                                mWidth / 2 + 10,                                            // Left
                                (int) (mHeight - mirrorHeight - PeakMeterRHeightPeaks) - 10,   // Top
                                mWidth / 2 + 150,                               // Right
                                (int) (mHeight - mirrorHeight - PeakMeterRHeightPeaks));     // Bottom

                        if (this.isMirrored) {
                            PeakMeterLHeightMirror = (peakDataLeft - minDBValue) / dbScale * (mirrorHeight);
                            if (PeakMeterLHeightMirror <= 0)
                                PeakMeterLHeightMirror = 1;

                            PeakMeterLHeightPeaksMirror = (peakDataLeftPeaks - minDBValue) / dbScale * (mirrorHeight);
                            if (PeakMeterLHeightPeaksMirror <= 0)
                                PeakMeterLHeightPeaksMirror = 1;

                            // Mirrored meter bars start 5 px below the mirror line.
                            drawMirrorBar(
                                    canvas,
                                    mWidth / 2 - 150,                                            // Left
                                    mHeight - mirrorHeight + 5,                                //Top
                                    mWidth / 2 - 10,                              // Right
                                    (int) (mHeight - mirrorHeight + PeakMeterLHeightMirror) + 5);              // Bottom

                            drawMirrorBar(
                                    canvas,
                                    mWidth / 2 - 150,                                            // Left
                                    (int) (mHeight - mirrorHeight + PeakMeterLHeightPeaksMirror) - 10,   // Top
                                    mWidth / 2 - 10,                              // Right
                                    (int) (mHeight - mirrorHeight + PeakMeterLHeightPeaksMirror));    // Bottom
                            //Peak Right
                            PeakMeterRHeightMirror = (peakDataRight - minDBValue) / dbScale * (mirrorHeight);
                            if (PeakMeterRHeightMirror <= 0)
                                PeakMeterRHeightMirror = 1;

                            PeakMeterRHeightPeaksMirror = (peakDataRightPeaks - minDBValue) / dbScale * (mirrorHeight);
                            if (PeakMeterRHeightPeaksMirror <= 0)
                                PeakMeterRHeightPeaksMirror = 1;

                            drawMirrorBar(
                                    canvas,
                                    mWidth / 2 + 10,                                            // Left
                                    mHeight - mirrorHeight + 5,                                //Top
                                    mWidth / 2 + 150,                              // Right
                                    (int) (mHeight - mirrorHeight + PeakMeterRHeightMirror) + 5);              // Bottom

                            drawMirrorBar(
                                    canvas,
                                    mWidth / 2 + 10,                                            // Left
                                    (int) (mHeight - mirrorHeight + PeakMeterRHeightPeaksMirror) - 10,   // Top
                                    mWidth / 2 + 150,                              // Right
                                    (int) (mHeight - mirrorHeight + PeakMeterRHeightPeaksMirror));    // Bottom
                        }

                        break;
                }
                // Posting happens inside the null check, so only a canvas that was locked is
                // unlocked.
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
            // Sleeps only for what is left of the 40 ms frame: a frame that took 15 ms sleeps 25
            // ms, and a frame that overran does not sleep.
            tOER = System.nanoTime();
            delta_t =  frame_time_ns-(tOER-tLF);
            try{
                if(delta_t > 0)
                    Thread.sleep((long)(delta_t/(1000000.0)));
            }catch(InterruptedException e){
                // An interrupt only cuts the sleep short; the loop condition decides whether
                // drawing goes on.
                e.printStackTrace();
            }
            // The next frame's start is taken after the sleep, so the sleep is not counted against
            // the next frame.
            tLF = System.nanoTime();
        }
    }

    /**
     * Drawing is started by Starts or resume, not by surface creation.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    /**
     * Takes the new size, reserves the bottom 25 percent for the reflection when mirrored (400 px
     * gives 100), rebuilds the paints so their gradients span the new height, and reallocates the
     * waveform buffer for the new width.
     */
    @Override
    public void surfaceChanged(SurfaceHolder argSurfaceHolder, int format, int width, int height) {
        mWidth = width; mHeight = height;
        if(this.isMirrored){
            this.mirrorHeight = (this.mHeight * 25 / 100);
        }else{
            this.mirrorHeight = 0;
        }

        style.init();
        Wavebbuf = ByteBuffer.allocateDirect(mWidth*8*4);
        Wavebbuf.order(ByteOrder.LITTLE_ENDIAN);
        // The first waveform segment starts from the centre line.
        mLastYL = mHeight/2;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    private void update() {
    }

    //------------------------------------------------------------------------------------------------------------
    // THIS FUNCTION USE FOR ANALYZE BY BARS
    //------------------------------------------------------------------------------------------------------------
    void drawBar(Canvas canvas, int left, int top, int right, int bottom){
        // One RectF is reused for every bar and overwritten on each call; corners are rounded with
        // a 5 px radius.
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, 5, 5, style.barPaint);
    }

    /**
     * Same as drawBar, but with the mirror paint and its own RectF.
     */
    void drawMirrorBar(Canvas canvas, int left, int top, int right, int bottom){
        rectMirror.set(left, top, right, bottom);
        canvas.drawRoundRect(rectMirror, 5, 5, style.barPainMirror);
    }

    /**
     * Stops the loop, then blocks the caller until the draw thread has finished, joining again if
     * the caller is interrupted; it joins thread directly, so it needs a thread started by Starts
     * or resume.
     */
    public void pause() {
        canDraw = false;
        this.Paused = true;
        while (true) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                continue;
            }
            break;
        }
        // Cleared only after the join, so the finished thread is no longer referenced.
        thread = null;
    }

    /**
     * Returns this for chaining; the strip height follows at the next surfaceChanged.
     */
    public Analyzer setMirrored(boolean mirrored){
        this.isMirrored = mirrored;
        return this;
    }

    /**
     * Rebuilds the paints because Style.init reads Mode; if the surface size is not known yet,
     * surfaceChanged builds them again.
     */
    public Analyzer setMode(int Mode){
        this.Mode = Mode;
        // Mode is set before init because the bar gradient depends on mode 2.
        style.clean();
        style.init();
        return this;
    }

    /**
     * Used only by mode 0 as a percentage of the bar area above the mirror line.
     */
    public Analyzer setPercentage(int Percentage){
        this.Percentage = Percentage;
        return this;
    }

    /**
     * dbScale must be recomputed with the floor: -60 gives a scale of 60.
     */
    public Analyzer setMinDBValue(double minDB){
        this.minDBValue = minDB;
        dbScale = maxDBValue - minDBValue;
        return this;
    }

    /**
     * Starts a new draw thread; assigning thread makes any older loop exit after its current
     * frame.
     */
    public void resume() {
        canDraw = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Same as resume, but also interrupts a thread that is still alive.
     */
    public void Starts() {
        canDraw = true;
        if (thread != null && thread.isAlive()) {
            // The running loop ends once this new thread takes its place; the interrupt wakes it
            // from sleep.
            thread.interrupt();
        }
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Holds the paints; as an inner class its init reads the view's Mode and mHeight.
     */
    public class Style {
        Paint barPaint;
        Paint waveFormPaint;
        Paint barPainMirror;

        private void init() {
            barPaint = new Paint();
            barPaint.setStyle(Paint.Style.FILL);
            barPaint.setColor(Color.WHITE);
            barPaint.setAntiAlias(true);
            // In mode 2 the bars get a vertical white-to-black gradient over the full height;
            // otherwise they are plain white.
            if (Mode == 2)
                barPaint.setShader(new LinearGradient(0, 0, 0, mHeight, Color.WHITE, Color.BLACK, Shader.TileMode.MIRROR));
            barPainMirror = new Paint();
            barPainMirror.setStyle(Paint.Style.FILL);
            barPainMirror.setColor(Color.DKGRAY);
            barPainMirror.setAntiAlias(true);
            // The gradient shader takes over from the dark gray colour when filling.
            barPainMirror.setShader(new LinearGradient(0, 0, 0, mHeight, Color.WHITE, Color.BLACK, Shader.TileMode.MIRROR));
            waveFormPaint = new Paint();
            waveFormPaint.setStyle(Paint.Style.FILL);
            waveFormPaint.setColor(Color.WHITE);
            waveFormPaint.setAntiAlias(true);
            // Stroke width sets the thickness of the waveform lines from drawLines.
            waveFormPaint.setStrokeWidth(2);
        }

        /**
         * Only barPaint is dropped; init recreates all three paints.
         */
        private void clean(){
            barPaint = null;
        }
    }
}
