/*
 * Draws a live audio visualiser with OpenGL ES 1.0 from a BASS mixer channel, in one of three
 * modes: a stereo waveform, a 34-band spectrum analyser or a two-channel peak meter. A background
 * thread started by Starts() loops at about 45 updates per second. On each pass, update() reads
 * samples, FFT bins or levels from AuxEngine.mixer, smooths them and rewrites plain vertex arrays.
 * requestRender() then has the GL thread copy those arrays into direct buffers in onDrawFrame and
 * draw them. The arrays exist only after onSurfaceChanged, which signals this through the ready
 * listener; in spectrum and meter modes the loop stops itself once paused and decayed to silence.
 */
package com.ixnovel.jk.Views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.AttributeSet;
import android.util.Log;

import com.ixnovel.jk.services.AuxEngine;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts both as its own renderer and as the Runnable of the update thread, so fields written by
 * update() on that thread are read by onDrawFrame() on the GL thread; no locking is used between
 * them.
 */
public class AnalyzerGl extends GLSurfaceView implements GLSurfaceView.Renderer, Runnable {

    // Target frame periods
    private static final int MAX_FPS = 45;
    /**
     * Integer division: 1000 / 45 gives a 22 ms period, not 22.2.
     */
    private static final int FRAME_PERIOD = 1000 / MAX_FPS;

    // Constant for the maximum number of frames we'll skip
    private static final int MAX_FRAME_SKIPS = 5;

    /**
     * Set by Starts(); cleared by pause() and by update() when a paused spectrum or meter has
     * decayed to silence.
     */
    Thread thread = null;
    /**
     * Loop condition of run(); it is set from the caller's thread and read on the update thread,
     * hence volatile.
     */
    volatile boolean canDraw = false;
    /**
     * While true, update() stops reading the mixer: the waveform keeps its last shape, the
     * spectrum decays from zeroed bins and the meter decays from a zero level.
     */
    public boolean Paused = true;
    /**
     * Read by onSurfaceChanged and setMirrored to derive mirrorHeight.
     */
    private boolean isMirrored = false;

    /**
     * Vertical offset between the two waveform traces; 0 overlays them, 0.5 puts left in 0..1 and
     * right in -1..0.
     */
    float WaveFormSeparation = 0.0f;
    /**
     * Sample stride per screen column in the interleaved buffer; the highest index read is
     * WaveFormUpdate*(mWidth-1)+1, which stays below mWidth*8 for strides up to 8.
     */
    int WaveFormUpdate = 2;
    /**
     * 0 waveform, 1 spectrum, 2 peak meter; update() and onDrawFrame() both switch on it, and any
     * other value only clears the screen.
     */
    public int Mode = 0;
    /**
     * Sizes BarData, PeakData, peakT and the 8-floats-per-band vertex arrays, and sets the
     * logarithmic bin spacing in update().
     */
    final int BANDS = 34;
    /**
     * Share of mHeight, in percent, that a full-scale spectrum bar reaches.
     */
    int Percentage = 100;
    double peakDataLeft = -60.0;
    double peakDataRight = -60.0;
    /**
     * Floor of the meter's dB range; with maxDBValue 0 the meter spans 60 dB by default.
     */
    double minDBValue = -60.0;
    /**
     * Floor of the spectrum's dB range; bins weaker than this map to the 1 px minimum height.
     */
    double minDBValueFFT = -90.0;
    double maxDBValue = 0.0;
    /**
     * Derived only here and in setMinDBValue, so any other change to either bound must recompute
     * it.
     */
    double dbScale = (maxDBValue - minDBValue);
    double fftBucketHeight = 0.0;
    double fftPeakHeight = 0.0;
    double dbValue = -60.0;
    double dbValuePeak = -60.0;
    /**
     * Same derivation for the spectrum range, kept in step by setMinDBValueFFT.
     */
    private double dbScaleFFT = (maxDBValue - minDBValueFFT);
    /**
     * Meter hold countdowns: reset to 100 on a new peak and decremented on every update; a held
     * peak starts falling only once its countdown is below 1.
     */
    int peakLeftTrigger;
    int peakRightTrigger = 0;
    /**
     * Fall weights: a falling value becomes (delay*old + new)/(delay+1), so larger delays fall
     * more slowly. The FFT weights act on linear magnitudes, the meter weights on dB.
     */
    float barFallDelayFFT = 2.0f;
    float peakFallDelayFFT = 10.0f;
    float barFallDelay = 4.0f;
    float peakFallDelay = 25.0f;
    /**
     * Meter heights in pixels, recomputed from the smoothed dB values on each update.
     */
    double PeakMeterLHeight = 0.0;
    double PeakMeterRHeight = 0.0;
    double peakDataLeftPeaks = -60.0;
    double peakDataRightPeaks = -60.0;
    double PeakMeterLHeightPeaks = 0.0;
    double PeakMeterRHeightPeaks = 0.0;
    /**
     * Per-band hold countdown for PeakData, counted in update() calls.
     */
    float[] peakT = new float[BANDS];
    int xPercent = 0;
    private Cube cube;

    // Arrays
    float[] fft = new float[1024];
    /**
     * Smoothed band magnitudes: they jump up to a louder value at once and fall by the weighted
     * average.
     */
    float[] BarData = new float[BANDS];
    /**
     * Held band peaks; they rise like BarData but decay only after the band's peakT runs out.
     */
    float[] PeakData = new float[BANDS];
    /**
     * Written by update() and copied into the matching direct buffers by onDrawFrame(); null until
     * setupBuffers runs in onSurfaceChanged.
     */
    float[] vertsL;
    float[] vertsR;
    float[] vertsVu;
    float[] vertsVuPeaks;
    /**
     * Four 2D vertices per band in triangle-strip order: bottom-left, bottom-right, top-left,
     * top-right.
     */
    float[] vertsFFT;
    float[] vertsFFTPeaks;
    FloatBuffer fbL;
    FloatBuffer fbR;
    FloatBuffer vertexBufferFFT;
    FloatBuffer vertexBufferFFTPeaks;
    FloatBuffer vertexBufferVU;
    FloatBuffer vertexBufferPeaks;
    ByteBuffer vbbL;
    ByteBuffer vbbR;
    ByteBuffer vbbFFT;
    ByteBuffer vbbFFTPeaks;
    ByteBuffer vbbVu;
    ByteBuffer vbbPeaks;

    /**
     * Surface size in pixels, zero until onSurfaceChanged; update() and the coordinate helpers
     * divide by these values.
     */
    int mWidth;
    int mHeight;
    int widthValue;
    /**
     * Pixels given to the reflection; the remaining mHeight - mirrorHeight holds the upright bars.
     */
    int mirrorHeight;


    // Variable to measure time
    long beginTime;
    /**
     * timeDiff and sleepTime are written on the GL thread in onDrawFrame, and sleepTime is read on
     * the update thread in run().
     */
    long timeDiff;
    int sleepTime;
    double delta_t;
    double frame_time_seconds;
    double frame_time_ms;
    double frame_time_ns;
    double frames_per_second;

    /**
     * Both constructors build the floor quad before Init() installs the renderer, so drawSurface
     * always has a Cube.
     */
    public AnalyzerGl(Context context) {
        super(context);

        cube = new Cube();
        Init();
    }

    public AnalyzerGl(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        cube = new Cube();
        Init();
    }

    public void Init() {
        // Must come before setRenderer, because GLSurfaceView rejects a config chooser once a
        // renderer is set.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        setRenderer(this);
        // Frames are drawn only on requestRender(), which run() and setMode() call, so the update
        // thread paces the display.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // The translucent surface and 8-bit alpha let the view behind show through; every mode
        // sets the clear colour to transparent black for the following frames.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        //<editor-fold>
        gl.glClearColor(0, 0, 0, 1);
        gl.glClearDepthf(1.0f);
        gl.glEnable(gl.GL_DEPTH_TEST);
        gl.glDepthFunc(gl.GL_LEQUAL);

        gl.glHint(gl.GL_PERSPECTIVE_CORRECTION_HINT, gl.GL_NICEST);

        gl.glEnable(gl.GL_BLEND);
        // Source-alpha blending is what makes the 0.4 and 0.2 alpha reflections and the floor's
        // 0..0.4 alpha gradient partly transparent.
        gl.glBlendFunc(gl.GL_SRC_ALPHA, gl.GL_ONE_MINUS_SRC_COLOR);
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="Lighting">
        float Ambient[] = {1.0f, 1.0f, 1.0f, 1.0f};
        float Diffuse[] = {RGBtoFloat(255), RGBtoFloat(255), RGBtoFloat(255), 1.0f};
        // A fourth component of 1 makes this a positional light, transformed by whatever modelview
        // matrix is current at this call.
        float LightPosition[] = {0, -1, -3.5f, 1};

        gl.glEnable(gl.GL_LIGHT0); // enable one light source
        // set intensity and color of the light No. 0
        gl.glLightfv(gl.GL_LIGHT0, GL10.GL_AMBIENT, Ambient, 0);
        gl.glLightfv(gl.GL_LIGHT0, GL10.GL_DIFFUSE, Diffuse, 0);
        // set position of the light No. 0
        gl.glLightfv(gl.GL_LIGHT0, GL10.GL_POSITION, LightPosition, 0);
        //</editor-fold>
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        //<editor-fold defaultstate="collapsed" desc="Initialise">
        mWidth = width;
        mHeight = height;

        gl.glViewport(0, 0, width, height);

        gl.glMatrixMode(gl.GL_PROJECTION);
        gl.glLoadIdentity();
        // A 25 degree vertical field of view, together with the camera 4.5 units back in
        // onDrawFrame, fixes how the -1..1 model coordinates land on screen.
        GLU.gluPerspective(gl, 25.0f, (float)width / height, 0.1f, 100f);

        // The reflection takes a quarter of the height: 1000 px gives 250, or none when not mirrored.
        mirrorHeight = isMirrored ? mHeight * 25/100 : 0;
        widthValue = mWidth * 14/100;
        Log.d("hi", String.valueOf(mHeight));
        Log.d("hi", String.valueOf(mirrorHeight));

        // The arrays are sized from the new width, so a resize reallocates them and the waveform
        // and spectrum vertices start again from zero.
        setupBuffers();

        // Called only after setupBuffers, so a listener that calls setMode or Starts finds the
        // vertex arrays allocated.
        if (readyListeners != null) readyListeners.onReady();
        //</editor-fold>
    }

    /**
     * Allocates each vertex array and its direct, native-order buffer; the GL ES 1.0 pointer calls
     * read vertices from such buffers.
     */
    private void setupBuffers()
    {
        //<editor-fold defaultstate="collapsed" desc="Setup Data Arrays">
        vertsL = new float[mWidth * 2];
        vertsR = new float[mWidth * 2];
        // 24 = 2 channels x 4 vertices x 3 coordinates; the peak markers use 2 coordinates per
        // vertex, so 16.
        vertsVu = new float[24];
        vertsVuPeaks = new float[16];
        vertsFFT = new float[BANDS * 8 ];
        vertsFFTPeaks = new float[BANDS * 8 ];
        //EndRegion

        //Region Raw Setup
        vbbFFT = ByteBuffer.allocateDirect(vertsFFT.length * 4); //each float is 4 bytes (32 bits)
        vbbFFT.order(ByteOrder.nativeOrder());
        vertexBufferFFT = vbbFFT.asFloatBuffer();

        vbbFFTPeaks = ByteBuffer.allocateDirect(vertsFFTPeaks.length * 4); //each float is 4 bytes (32 bits)
        vbbFFTPeaks.order(ByteOrder.nativeOrder());
        vertexBufferFFTPeaks = vbbFFTPeaks.asFloatBuffer();

        // put() advances the position to the end; position(0) rewinds it so GL reads from the
        // first vertex and the next put() does not overflow.
        vertexBufferFFT.put(vertsFFT);
        vertexBufferFFT.position(0);

        vertexBufferFFTPeaks.put(vertsFFTPeaks);
        vertexBufferFFTPeaks.position(0);

        vbbL = ByteBuffer.allocateDirect(vertsL.length * 4); //each float is 4 bytes (32 bits)
        vbbL.order(ByteOrder.nativeOrder());
        fbL = vbbL.asFloatBuffer();

        vbbR = ByteBuffer.allocateDirect(vertsR.length * 4); //each float is 4 bytes (32 bits)
        vbbR.order(ByteOrder.nativeOrder());
        fbR = vbbR.asFloatBuffer();

        vbbVu = ByteBuffer.allocateDirect(vertsVu.length * 4); //each float is 4 bytes (32 bits)
        vbbVu.order(ByteOrder.nativeOrder()); // use the device hardware's native byte order
        vertexBufferVU = vbbVu.asFloatBuffer();

        vbbPeaks = ByteBuffer.allocateDirect(vertsVuPeaks.length * 4); //each float is 4 bytes (32 bits)
        vbbPeaks.order(ByteOrder.nativeOrder());
        vertexBufferPeaks = vbbPeaks.asFloatBuffer();
        //EndRegion
    }

    /**
     * Runs on the GL thread after each requestRender(); every mode resets the modelview with the
     * camera at z 4.5 looking at the origin, copies its vertex arrays into buffers and draws them.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        // Clear screen and depth buffer.
        gl.glClear(gl.GL_COLOR_BUFFER_BIT | gl.GL_DEPTH_BUFFER_BIT);

        switch (Mode)
        {
            case 0:
                //OpenGL Viewport
                //<editor-fold defaultstate="collapsed" desc="Viewport">
                gl.glMatrixMode(gl.GL_MODELVIEW);
                gl.glLoadIdentity();
                GLU.gluLookAt(gl, 0f, 0f, 4.5f, 0f, 0f, 0f, 0f, 1f, 0f);

                gl.glDisable(gl.GL_DITHER);
                gl.glClearColor(0, 0, 0, 0);
                //</editor-fold>

                fbL.put(vertsL);
                // The rewind after each put() is needed every frame, otherwise the next frame's
                // put() would start at the end and overflow.
                fbL.position(0);
                fbR.put(vertsR);
                fbR.position(0);

                gl.glEnableClientState(gl.GL_VERTEX_ARRAY);

                gl.glVertexPointer(2, gl.GL_FLOAT, 0, fbL);
                // One vertex per column, so vertsL.length / 2 gives mWidth points per trace.
                gl.glDrawArrays(gl.GL_LINE_STRIP, 0, vertsL.length /2 );

                gl.glVertexPointer(2, gl.GL_FLOAT, 0, fbR);
                gl.glDrawArrays(gl.GL_LINE_STRIP, 0, vertsR.length /2);

                gl.glDisableClientState(gl.GL_VERTEX_ARRAY);
                break;
            case 1:
                //OpenGL Viewport
                //<editor-fold defaultstate="collapsed" desc="Viewport">
                gl.glMatrixMode(gl.GL_MODELVIEW);
                gl.glLoadIdentity();
                GLU.gluLookAt(gl, 0f, 0f, 4.5f, 0f, 0f, 0f, 0f, 1f, 0f);

                gl.glDisable(gl.GL_DITHER);
                gl.glClearColor(0, 0, 0, 0);
                //</editor-fold>

                vertexBufferFFT.put(vertsFFT);
                vertexBufferFFT.position(0);

                vertexBufferFFTPeaks.put(vertsFFTPeaks);
                vertexBufferFFTPeaks.position(0);


                // Each band is a separate 4-vertex strip starting at vertex a*4 of the shared
                // buffers, drawn in four passes: reflected bar, reflected peak, lit bar and lit
                // peak.
                for (int a = 0; a < BANDS; a++) {
                    //FFT REFLECTED
                    gl.glEnableClientState(gl.GL_VERTEX_ARRAY);

                    gl.glPushMatrix();
                    gl.glColor4f(1f, 1f, 1f, 0.4f);
                    //Mirror
                    gl.glScalef(1f, -h2float2(mirrorHeight), 1f);
                    //Move Mirror UP
                    gl.glTranslatef(0f, (1 - h2float2(mirrorHeight)) / h2float2(mirrorHeight), 0);

                    // The reflection transform translates by (1-f)/f and then scales y by -f, with
                    // f = mirrorHeight/mHeight. This maps y = -1 to 2f-1 and y = 1 to -1; with f =
                    // 0.25 the base sits at -0.5 and the reflection hangs down to -1.
                    gl.glVertexPointer(2, gl.GL_FLOAT, 0, vertexBufferFFT);
                    gl.glDrawArrays(gl.GL_TRIANGLE_STRIP, a * 4, 4);
                    gl.glPopMatrix();

                    //PEAK REFLECTION
                    gl.glPushMatrix();
                    gl.glColor4f(1f, 1f, 1f, 0.4f);
                    //Mirror
                    gl.glScalef(1f, -h2float2(mirrorHeight), 1f);
                    //Move Mirror UP
                    gl.glTranslatef(0f, (1 - h2float2(mirrorHeight)) / h2float2(mirrorHeight), 0);

                    gl.glVertexPointer(2, gl.GL_FLOAT, 0, vertexBufferFFTPeaks);
                    gl.glDrawArrays(gl.GL_TRIANGLE_STRIP, a * 4, 4);
                    gl.glPopMatrix();
                    // The floor quad is drawn once, after the last band's reflections and before
                    // the first lit bar.
                    gl.glDisableClientState(gl.GL_VERTEX_ARRAY);

                    //draw Cube
                    if (a == BANDS - 1) drawSurface(gl);

                    //FFT SURFACE
                    gl.glEnable(gl.GL_LIGHTING);
                    gl.glEnableClientState(gl.GL_VERTEX_ARRAY);

                    // The upright transform translates by (1-g)/g and scales by g = (mHeight -
                    // mirrorHeight)/mHeight, mapping y = -1 to 1-2g and y = 1 to 1. With g = 0.75
                    // the base is at -0.5, the same line as the reflection's base; without
                    // mirroring g = 1 leaves the bars as they are.
                    gl.glPushMatrix();
                    gl.glColor4f(1f, 1f, 1f, 1f);
                    //Scale
                    gl.glScalef(1f, h2float2(mHeight - mirrorHeight), 1f);
                    //Move UP
                    gl.glTranslatef(0f, (1 - h2float2(mHeight - mirrorHeight)) / h2float2(mHeight - mirrorHeight), 0);

                    gl.glVertexPointer(2, gl.GL_FLOAT, 0, vertexBufferFFT);
                    gl.glDrawArrays(gl.GL_TRIANGLE_STRIP, a * 4, 4);
                    gl.glPopMatrix();

                    //PEAK SURFACE
                    gl.glPushMatrix();
                    gl.glColor4f(1f, 1f, 1f, 1f);
                    //Scale
                    gl.glScalef(1f, h2float2(mHeight - mirrorHeight), 1f);
                    //Move UP
                    gl.glTranslatef(0f, (1 - h2float2(mHeight - mirrorHeight)) / h2float2(mHeight - mirrorHeight),
                            0f);

                    gl.glVertexPointer(2, gl.GL_FLOAT, 0, vertexBufferFFTPeaks);
                    gl.glDrawArrays(gl.GL_TRIANGLE_STRIP, a * 4, 4);
                    gl.glPopMatrix();

                    gl.glDisableClientState(gl.GL_VERTEX_ARRAY);
                    gl.glDisable(gl.GL_LIGHTING);

                }
                break;
            case 2:
                //OpenGlViewport
                //<editor-fold defaultstate="collapsed" desc="Viewport">
                // Replace the current matrix with the identity matrix
                gl.glMatrixMode(gl.GL_MODELVIEW);
                gl.glLoadIdentity();
                GLU.gluLookAt(gl, 0f, 0f, 4.5f, 0f, 0f, 0f, 0f, 1f, 0f);


                // Disable dithering for better performance
                gl.glDisable(gl.GL_DITHER);
                // Set the clear color
                gl.glClearColor(0, 0, 0, 0);
                //</editor-fold>

                vertexBufferVU.put(vertsVu);
                vertexBufferVU.position(0);

                vertexBufferPeaks.put(vertsVuPeaks);
                vertexBufferPeaks.position(0);

                //LEFT CHANNEL REFLECTION
                gl.glEnableClientState(gl.GL_VERTEX_ARRAY);

                gl.glPushMatrix();
                gl.glColor4f(1f, 1f, 1f, 0.2f);
                //Mirror
                gl.glScalef(1f, -h2float2(mirrorHeight), 1f);
                //Move Mirror UP
                gl.glTranslatef(0f, (1 - h2float2(mirrorHeight)) / h2float2(mirrorHeight), 0);

                // VU vertices carry x,y,z, so the size here is 3, while the peak buffer holds only
                // x,y; vertices 0-3 are the left channel and 4-7 the right.
                gl.glVertexPointer(3, gl.GL_FLOAT, 0, vertexBufferVU);
                //Draw our bars
                gl.glDrawArrays(gl.GL_TRIANGLE_STRIP, 0, 4);

                gl.glVertexPointer(2, gl.GL_FLOAT, 0, vertexBufferPeaks);
                //Draw our peaks
                gl.glDrawArrays(gl.GL_TRIANGLE_STRIP, 0, 4);
                gl.glPopMatrix();

                //RIGHT CHANNEL REFLECTION
                gl.glPushMatrix();
                gl.glColor4f(1f, 1f, 1f, 0.2f);
                //Mirror
                gl.glScalef(1f, -h2float2(mirrorHeight), 1f);
                //Move Mirror UP
                gl.glTranslatef(0f, (1 - h2float2(mirrorHeight)) / h2float2(mirrorHeight), 0);

                gl.glVertexPointer(3, gl.GL_FLOAT, 0, vertexBufferVU);
                //Draw our bars
                gl.glDrawArrays(gl.GL_TRIANGLE_STRIP, 4, 4);

                //Draw Peaks
                gl.glVertexPointer(2, gl.GL_FLOAT, 0, vertexBufferPeaks);
                //Draw our peaks
                gl.glDrawArrays(gl.GL_TRIANGLE_STRIP, 4, 4);
                gl.glPopMatrix();
                // As in the spectrum mode, the floor is drawn between the reflections and the lit
                // bars.
                gl.glDisableClientState(gl.GL_VERTEX_ARRAY);

                //draw Cube
                drawSurface(gl);

                //LEFT CHANNEL SURFACE
                gl.glEnable(gl.GL_LIGHTING);
                gl.glEnableClientState(gl.GL_VERTEX_ARRAY);

                gl.glPushMatrix();
                gl.glColor4f(1f, 1f, 1f, 1f);
                //Scale
                gl.glScalef(1f, h2float2(mHeight - mirrorHeight), 1f);
                //Move UP
                gl.glTranslatef(0f, (1 - h2float2(mHeight - mirrorHeight)) / h2float2(mHeight - mirrorHeight), 0);

                gl.glVertexPointer(3, gl.GL_FLOAT, 0, vertexBufferVU);
                //Draw our bars
                gl.glDrawArrays(gl.GL_TRIANGLE_STRIP, 0, 4);

                gl.glVertexPointer(2, gl.GL_FLOAT, 0, vertexBufferPeaks);
                //Draw our peaks
                gl.glDrawArrays(gl.GL_TRIANGLE_STRIP, 0, 4);
                gl.glPopMatrix();

                //RIGHT CHANNEL SURFACE
                gl.glPushMatrix();
                gl.glColor4f(1f, 1f, 1f, 1f);
                //Scale
                gl.glScalef(1f, h2float2(mHeight - mirrorHeight), 1f);
                //Move UP
                gl.glTranslatef(0f, (1 - h2float2(mHeight - mirrorHeight)) / h2float2(mHeight - mirrorHeight), 0);

                gl.glVertexPointer(3, gl.GL_FLOAT, 0, vertexBufferVU);
                //Draw our bars
                gl.glDrawArrays(gl.GL_TRIANGLE_STRIP, 4, 4);

                gl.glVertexPointer(2, gl.GL_FLOAT, 0, vertexBufferPeaks);
                //Draw our peaks
                gl.glDrawArrays(gl.GL_TRIANGLE_STRIP, 4, 4);
                gl.glPopMatrix();
                gl.glDisableClientState(gl.GL_VERTEX_ARRAY);
                gl.glDisable(gl.GL_LIGHTING);
                break;
        }

        //<editor-fold defaultstate="collapsed" desc="Frames Per Sec">
        timeDiff = System.currentTimeMillis() - beginTime;
        // Measured from beginTime, which run() sets before update(), so it covers the update plus
        // this draw; requestRender() only schedules this method, so run() may read an earlier
        // frame's value.
        sleepTime = (int)(FRAME_PERIOD - timeDiff);
        //</editor-fold>
    }

    /**
     * Applies the same reflection transform as the bars, plus one unit forward on z, and draws the
     * floor quad inside it.
     */
    private void drawSurface(GL10 gl) {
        //<editor-fold defaultstate="collapsed" desc="Draw bottom surface">
        gl.glPushMatrix();
        //Mirror
        gl.glScalef(1f, -h2float2(mirrorHeight), 1f);
        //Move Mirror UP
        gl.glTranslatef(0f, (1 - h2float2(mirrorHeight)) / h2float2(mirrorHeight), 1f);

        cube.draw(gl);
        gl.glPopMatrix();
        //</editor-fold>
    }

    /**
     * Maps an 8-bit channel value to 0..1; 158 gives about 0.62.
     */
    private float RGBtoFloat(int RGB)
    {
        return RGB / 255f;
    }

    //<editor-fold defaultstate="collapsed" desc="Run Thread">
    @Override
    public void run() {

        // Each iteration runs one update, asks for a render, sleeps off the rest of the 22 ms
        // period, and runs extra updates without drawing when the period was overrun.
        while (canDraw)
        {
            // Store the time of the launch
            beginTime = System.currentTimeMillis();
            //Init the frameskips
            int framesSkipped = 0;

            // Update the data
            update();

            requestRender();

            // Check how much sleep will remain
            if (sleepTime > 0) {
                // Update succeeded with time to spare
                try {
                    // When update() interrupted this thread to stop it, sleep throws at once, and
                    // the empty catch lets the loop see canDraw is false and exit.
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                }
            }

            // Catch-up example: a sleepTime of -50 becomes -28, -6 and then 16, so three extra
            // updates run; at most five run per iteration.
            while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) {
                // The update was too slow, we'll skip frames
                // to stay on track.
                update();
                // Add the frame period to move the
                // sleep period counter closer to 0.
                sleepTime += FRAME_PERIOD;
                // Increment the skip counter
                framesSkipped++;
            }
        }
    }

    /**
     * Advances the current mode by one step and rewrites its vertex arrays; called from run() and,
     * through setMode(), on the caller's thread.
     */
    private void update() {
        switch (Mode)
        {
            case 0: //WaveForm
                if (!Paused)
                {
                    // Asks for mWidth*8 floats of interleaved stereo samples; the byte count is
                    // OR-ed with BASS_DATA_FLOAT, and the buffer is read as little-endian floats.
                    ByteBuffer Wavebbuf = ByteBuffer.allocateDirect(mWidth * 8 * 4);
                    Wavebbuf.order(ByteOrder.LITTLE_ENDIAN);
                    BASS.BASS_ChannelGetData(AuxEngine.mixer, Wavebbuf, (mWidth * 8 * 4) | BASS.BASS_DATA_FLOAT);
                    float[] Wavepcm = new float[mWidth * 8];
                    Wavebbuf.asFloatBuffer().get(Wavepcm);

                    for (int a = 0; a < mWidth; a++) {
                        // The round trip through float2h and h2float snaps each sample to a whole
                        // pixel and flips its sign: with mHeight 1000, 0.5 becomes pixel 250 and
                        // then -0.5.
                        float WavelevelL = h2float(float2h(Wavepcm[WaveFormUpdate * a]));
                        float WavelevelR = h2float(float2h(Wavepcm[(WaveFormUpdate * a) + 1]));
                        // Clamped to -1..1 so a trace stays inside its half once it is scaled
                        // below.
                        if (WavelevelL >= 1) { WavelevelL = 1; } else if (WavelevelL <= -1) { WavelevelL = -1; }
                        if (WavelevelR >= 1) { WavelevelR = 1; } else if (WavelevelR <= -1) { WavelevelR = -1; }

                        //Left Channel
                        vertsL[a * 2] = w2float(a);
                        // Dividing by 1 + 2*sep and offsetting by sep keeps the traces apart: with
                        // sep 0.5 the left trace spans 0..1 and the right -1..0.
                        vertsL[a * 2 + 1] = WaveFormSeparation + (WavelevelL / (1 + 2 * WaveFormSeparation));

                        //Right Channel
                        vertsR[a * 2] = w2float(a);
                        vertsR[a * 2 + 1] = -WaveFormSeparation + (WavelevelR / (1 + 2 * WaveFormSeparation));
                    }
                }
                break;
            case 1: //Analyzer

                if (!Paused) //Get data from BASS
                {
                    // BASS_DATA_FFT2048 yields 1024 float magnitudes, hence 1024*4 bytes.
                    ByteBuffer bbuf = ByteBuffer.allocateDirect(1024 * 4);
                    bbuf.order(ByteOrder.LITTLE_ENDIAN);
                    BASS.BASS_ChannelGetData(AuxEngine.mixer, bbuf, BASS.BASS_DATA_FFT2048);
                    fft = new float[1024];
                    bbuf.asFloatBuffer().get(fft);
                }
                else //Clear FFT
                {
                    // Zeroed bins while paused make every band fall toward silence through the
                    // same fall-off code.
                    fft = new float[1024];
                }

                // b0 carries the next unread bin from band to band, so bands never share bins.
                int b0 = 0;
                boolean allZero = true;

                for (int x = 0; x < BANDS; x++) {
                    float peak = 0;
                    // The upper bin grows exponentially, from 2^0 = 1 for band 0 to 2^9 = 512 for
                    // band 33. Low bands whose power rounds to b0 or less get one bin each: band 0
                    // reads fft[1], and band 1 (2^(9/33), about 1.21, so 1) is bumped to 2 and
                    // reads fft[2].
                    int b1 = (int) Math.pow(2, x * 9.0 / (BANDS-1));

                    if (b1 <= b0) b1 = b0 + 1;
                    if (b1 > 1023) b1 = 1023;
                    // Reads fft[1 + b0], so bin 0 is never used, and keeps the largest magnitude;
                    // the 1023 cap keeps 1 + b0 inside the 1024 entries.
                    for (; b0 < b1; b0++) if (peak < fft[1 + b0]) peak = fft[1 + b0];

                    // Decremented on every update and reset to 100 below whenever a new peak
                    // arrives.
                    peakT[x] = peakT[x] - 1;
                    if (BarData[x] < peak) {
                        BarData[x] = peak;
                    } else {
                        // Fall-off example with delay 2: old 0.9 and new 0.3 give (1.8 + 0.3) / 3
                        // = 0.7.
                        BarData[x] = ((barFallDelayFFT * BarData[x]) + peak) / (barFallDelayFFT + 1);
                    }

                    if (PeakData[x] < peak) {
                        PeakData[x] = peak;
                        peakT[x] = 100;
                    } else {
                        // A held peak stays put for 100 updates after it was set, then decays with
                        // the peak weight.
                        if ( peakT[x] < 1) {
                            PeakData[x] = ((peakFallDelayFFT * PeakData[x]) + peak) / (peakFallDelayFFT + 1);
                        }
                    }

                    // Converts magnitudes to dB; a zero magnitude gives negative infinity, which
                    // the height clamps below turn into 1 px.
                    dbValue = 20 * Math.log10(BarData[x]);
                    dbValuePeak = 20 * Math.log10(PeakData[x]);

                    // Example with the -90 dB floor, mHeight 1000 and Percentage 100: a magnitude
                    // of 0.1 is -20 dB, so (70/90)*1000 gives about 778 px. Percentage*mHeight/100
                    // uses integer arithmetic.
                    fftBucketHeight = ((dbValue - minDBValueFFT) / dbScaleFFT) * (Percentage * mHeight / 100);
                    if (fftBucketHeight <= 0) fftBucketHeight = 1;

                    fftPeakHeight = ((dbValuePeak - minDBValueFFT) / dbScaleFFT) * (Percentage * mHeight / 100);
                    if (fftPeakHeight <= 0) fftPeakHeight = 1;


                    //Draw Our Coords

                    xPercent = ((mWidth / BANDS) * x);

                    // Bars start every mWidth/BANDS pixels and are 18 px wide: on a 1080 px
                    // surface band 2 spans 62 to 80.
                    vertsFFT[x * 8] = w2float(xPercent);
                    vertsFFT[x * 8 + 1] = h2float(0);
                    vertsFFT[x * 8 + 2] = w2float(xPercent + 18);
                    vertsFFT[x * 8 + 3] = h2float(0);
                    vertsFFT[x * 8 + 4] = w2float(xPercent);
                    vertsFFT[x * 8 + 5] = h2float((int) fftBucketHeight);
                    vertsFFT[x * 8 + 6] = w2float(xPercent + 18);
                    vertsFFT[x * 8 + 7] = h2float((int) fftBucketHeight);

                    // The peak marker is a 10 px tall strip starting at the held height, and it
                    // reuses the x values already written.
                    vertsFFTPeaks[x * 8] = w2float(xPercent);
                    vertsFFTPeaks[x * 8 + 1] = h2float((int)fftPeakHeight);
                    vertsFFTPeaks[x * 8 + 2] = w2float(xPercent + 18);
                    vertsFFTPeaks[x * 8 + 3] = vertsFFTPeaks[x * 8 + 1];
                    vertsFFTPeaks[x * 8 + 4] = vertsFFTPeaks[x * 8];
                    vertsFFTPeaks[x * 8 + 5] = h2float((int) fftPeakHeight + 10);
                    vertsFFTPeaks[x * 8 + 6] = vertsFFTPeaks[x * 8 + 2];
                    vertsFFTPeaks[x * 8 + 7] = vertsFFTPeaks[x * 8 + 5];

                    // A band counts as active while its held peak is above 0.001, so the stop
                    // check below waits for the held peaks to fall, not just the bars.
                    if (PeakData[x] > 0.001f) allZero = false; //Are there any FFT values?
                }
                // With Paused set and every band's peak fallen, this ends run() after the current
                // iteration and drops the thread reference. Starts() is needed to draw again.
                if (Paused && allZero) {
                    canDraw = false;
                    if (thread != null) {
                        thread.interrupt();
                        thread = null;
                    }
                }
                break;
            case 2: //Peak Meter
                //<editor-fold>
                //Region Variables
                double peakL = minDBValue;
                double peakR = minDBValue;
                // 32769 lies above the valid range, so while paused the clamp below turns it into
                // 0 and the meter falls from silence.
                int levell = 32769;
                int levelr = 32769;

                if (!Paused) {
                    // BASS packs the left level into the low word and the right into the high
                    // word, each 0..32768.
                    int level = BASS.BASS_ChannelGetLevel(AuxEngine.mixer);
                    levell = BASS.Utils.LOWORD(level);
                    levelr = BASS.Utils.HIWORD(level);
                } else {
                    // The stop test uses the peak heights from the previous update; once both held
                    // peaks sit at the 1 px floor, the loop ends as in spectrum mode.
                    if (PeakMeterLHeightPeaks <= 1 && PeakMeterRHeightPeaks <= 1) {
                        canDraw = false;
                        if (thread != null) {
                            thread.interrupt();
                            thread = null;
                        }
                    }
                }

                if (levell > 32768) levell = 0;
                if (levelr > 32768) levelr = 0;

                //Check to see if our left/right values are the greatest
                if(peakL < BASS_FX.BASS_BFX_Linear2dB(levell / 32768.0)) peakL = BASS_FX.BASS_BFX_Linear2dB(levell / 32768.0);
                // peakL is only ever raised from the floor, so levels quieter than minDBValue, 0
                // included, read as minDBValue; a level of 16384 is 0.5, about -6 dB.
                if(peakR < BASS_FX.BASS_BFX_Linear2dB(levelr / 32768.0)) peakR = BASS_FX.BASS_BFX_Linear2dB(levelr / 32768.0);


                //Left Calculations
                if( peakDataLeft < peakL) {
                        peakDataLeft = peakL;
                    } else {
                        // Falls by the weighted average: delay 4, old -10 dB and new -40 dB give
                        // (-40 - 40) / 5 = -16 dB.
                        peakDataLeft = ((barFallDelay * peakDataLeft) + peakL) / (barFallDelay + 1.0f);
                    }
                peakLeftTrigger--;

                // Same hold rule as the spectrum: a new high resets the 100-update countdown, and
                // decay starts only once it runs out.
                if (peakDataLeftPeaks < peakL) {
                    peakDataLeftPeaks = peakL;
                    peakLeftTrigger = 100;
                } else {
                    if (peakLeftTrigger < 1) {
                        peakDataLeftPeaks = ((peakFallDelay * peakDataLeftPeaks) + peakL) / (peakFallDelay + 1.0f);
                    }
                }

                    //Right Calculations
                    if( peakDataRight < peakR) {
                        peakDataRight = peakR;
                    } else {
                    peakDataRight = ((barFallDelay * peakDataRight) + peakR) / (barFallDelay + 1.0f);
                }
                peakRightTrigger--;

                if (peakDataRightPeaks < peakR) {
                    peakDataRightPeaks = peakR;
                    peakRightTrigger = 100;
                } else {
                    if (peakRightTrigger < 1) {
                        peakDataRightPeaks = ((peakFallDelay * peakDataRightPeaks) + peakR) / (peakFallDelay + 1.0f);
                    }
                }

                    // Example with the default -60..0 dB range and mHeight 1000: -6 dB gives
                    // (54/60)*1000 = 900 px, and heights at or below 0 become a 10 px stub.
                    PeakMeterLHeight = ((peakDataLeft - minDBValue) / dbScale) * mHeight;
                    if (PeakMeterLHeight <= 0) PeakMeterLHeight = 10;

                    PeakMeterLHeightPeaks = ((peakDataLeftPeaks - minDBValue) / dbScale) * mHeight;
                    if (PeakMeterLHeightPeaks <= 0) {
                        PeakMeterLHeightPeaks = 1;
                    } else {
                        // A peak at the top is held 10 px below it, so its 10 px marker stays
                        // inside the surface.
                        if (PeakMeterLHeightPeaks >= mHeight) {
                            PeakMeterLHeightPeaks = mHeight - 10; //if peak position above, than set it to max height
                        }
                    }

                    PeakMeterRHeight = ((peakDataRight - minDBValue) / dbScale) * mHeight;
                    if (PeakMeterRHeight <= 0) PeakMeterRHeight = 10;

                    PeakMeterRHeightPeaks = ((peakDataRightPeaks - minDBValue) / dbScale) * mHeight;
                if (PeakMeterRHeightPeaks <= 0) {
                    PeakMeterRHeightPeaks = 1;
                } else {
                    if (PeakMeterRHeightPeaks >= mHeight) {
                        PeakMeterRHeightPeaks = mHeight - 10; //if peak position above, than set it to max height
                    }
                }

                for (int x = 0; x < 2; x++) {
                    //Peak Meter
                    vertsVu[x * 12] = x == 0 ? w2float(mWidth / 2 - 150) : w2float(mWidth /2 + 10); //x1
                    // The left bar spans mWidth/2-150 to mWidth/2-10 and the right mWidth/2+10 to
                    // mWidth/2+150: 140 px each with a 20 px gap. Each channel writes 12 floats of
                    // x,y,z and 8 floats of x,y.
                    vertsVu[x * 12 + 1] = h2float(0); //y1
                    vertsVu[x * 12 + 2] = 0;//z1
                    vertsVu[x * 12 + 3] = x== 0 ? w2float(mWidth /2 - 10) : w2float(mWidth /2 + 150); //x2
                    vertsVu[x * 12 + 4] = vertsVu[x * 12 + 1]; //y2
                    vertsVu[x * 12 + 5] = 0;//z2
                    vertsVu[x * 12 + 6] = vertsVu[x * 12]; //x3
                    vertsVu[x * 12 + 7] = x == 0 ? h2float((int) PeakMeterLHeight) : h2float((int) PeakMeterRHeight); //y3
                    vertsVu[x * 12 + 8] = 0;//z3
                    vertsVu[x * 12 + 9] = vertsVu[x * 12 + 3]; //x4
                    vertsVu[x * 12 + 10] = vertsVu[x * 12 + 7]; //y4
                    vertsVu[x * 12 + 11] = 0;//z4

                    vertsVuPeaks[x * 8] = x == 0 ? w2float(mWidth /2- 150) : w2float(mWidth /2+ 10);
                    vertsVuPeaks[x * 8 + 1] = x == 0 ? h2float((int) PeakMeterLHeightPeaks) : h2float((int) PeakMeterRHeightPeaks);
                    vertsVuPeaks[x * 8 + 2] = x== 0 ? w2float(mWidth /2 - 10) : w2float(mWidth /2 + 150);
                    vertsVuPeaks[x * 8 + 3] = vertsVuPeaks[x * 8 + 1];
                    vertsVuPeaks[x * 8 + 4] = vertsVuPeaks[x * 8];
                    vertsVuPeaks[x * 8 + 5] = x == 0 ? h2float((int) PeakMeterLHeightPeaks + 10) : h2float((int) PeakMeterRHeightPeaks + 10);
                    vertsVuPeaks[x * 8 + 6] = vertsVuPeaks[x * 8 + 2];
                    vertsVuPeaks[x * 8 + 7] = vertsVuPeaks[x * 8 + 5];
                }
                //</editor-fold>
                break;
        }

    }
    //</editor-fold>

    //<editor-fold desc="Width,Height to -1..1 based float">
    private float w2float(int width)
    {
        // Pixel to -1..1: 0 gives -1, mWidth/2 gives 0 and mWidth gives 1.
        return -1 + ((float)width / mWidth * 2);
    }
    private float h2float(int height)
    {
        return -1 + ((float)height / mHeight * 2);
    }
    private float h2float2(int height)
    {
        // Fraction of the surface height, 0..1, used as the scale factor of the reflection and bar
        // transforms.
        return ((float)height / mHeight);
    }
    //</editor-fold>

    private int float2h(float f) {
        // Maps -1..1 to pixels counted from the top: 1 gives 0 and -1 gives mHeight. mHeight/10 is
        // integer division, so a height of 1005 scales by 100.
        return (int) (mHeight - ((1 + f) * 5) * (mHeight / 10));
    }

    /**
     * Stops the loop and blocks until the update thread exits, retrying the join if the calling
     * thread is interrupted while it waits.
     */
    public void pause()
    {
        canDraw = false;
        Paused = true;

        // Works on a local copy because update() can set the thread field to null from the update
        // thread during the wait.
        Thread running = thread;
        if (running != null)
        {
            // wait for the thread to finish
            while (true)
                try
                {
                    running.join();
                    break;
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            thread = null;
        }
    }

    /**
     * When the field still holds a thread, only the loop flag is set again; otherwise a new thread
     * starts. The field is cleared by pause() and by the silent-stop path in update().
     */
    public void Starts()
    {
        canDraw = false;
        if (thread == null)
        {
            canDraw = true;
            // start a new thread
            thread = new Thread(this);
            thread.start();
        }
        else
        {
            canDraw = true;
        }
    }

    //SETTERS

    public void setWaveFormSeparation(float waveFormSeparation) {
        WaveFormSeparation = waveFormSeparation;
    }

    public AnalyzerGl setMode(int mode) {
        this.Mode = mode;
        // Runs one update on the caller's thread and requests a render, so the new mode shows
        // without waiting for the loop.
        update();
        requestRender();
        return this;
    }

    public AnalyzerGl setWaveFormUpdate(int waveFormUpdate) {
        this.WaveFormUpdate = waveFormUpdate;
        return this;
    }

    /**
     * mHeight is 0 before the first onSurfaceChanged, which recomputes mirrorHeight from
     * isMirrored in any case.
     */
    public AnalyzerGl setMirrored(boolean mirrored) {
        isMirrored = mirrored;

        if (!isMirrored)
        {
            this.mirrorHeight = 0;
        }
        else
        {
            this.mirrorHeight = mHeight * 25/100;
        }

        return this;
    }

    public AnalyzerGl setPercentage(int percentage) {
        Percentage = percentage;
        return this;
    }

    public AnalyzerGl setMinDBValue(int minValue) {
        // Raises the meter floor by minValue dB: 20 gives a -40..0 range with dbScale 40.
        minDBValue = -60 + minValue;
        dbScale = (maxDBValue - minDBValue);
        return this;
    }

    public AnalyzerGl setMinDBValueFFT(double mindbValueFFT) {
        // Same for the spectrum: 15 gives a -75..0 range with dbScaleFFT 75.
        minDBValueFFT = -90 + mindbValueFFT;
        dbScaleFFT = (maxDBValue - minDBValueFFT);
        return this;
    }

    /**
     * These two setters add to the defaults, so 0 keeps 4 for the meter and 2 for the spectrum;
     * the peak setters below replace the value instead.
     */
    public AnalyzerGl setBarFallDelay(float barFaDelay) {
        this.barFallDelay = 4.0f + barFaDelay;
        return this;
    }

    public AnalyzerGl setBarFallDelayFFT(float barFaDelayFFT) {
        this.barFallDelayFFT = 2.0f + barFaDelayFFT;
        return this;
    }

    public AnalyzerGl setPeakFallDelay(float peakFallDelay) {
        this.peakFallDelay = peakFallDelay;
        return this;
    }

    public AnalyzerGl setPeakFallDelayFFT(float peakFallDelayFFT) {
        this.peakFallDelayFFT = peakFallDelayFFT;
        return this;
    }

    /**
     * Notified from onSurfaceChanged on the GL thread once the vertex arrays exist; one listener
     * is kept, and a later call replaces it.
     */
    public interface readyListener {
        void onReady();
    }

    private readyListener readyListeners;

    public void setReadyListener(readyListener readyListener) {
        readyListeners = readyListener;
    }

    /**
     * Floor quad on the plane y = -1, spanning x -1..1 and z -3..2, drawn as two indexed triangles
     * with per-vertex colour.
     */
    class Cube {

        private FloatBuffer mVertexBuffer;
        private FloatBuffer mColorBuffer;
        private ByteBuffer mIndexBuffer;
        private FloatBuffer mnormalBuffer;

        private float vertices[] = {
                1.0f, -1.0f, -3.0f,
                1.0f, -1.0f, 2.0f,
                -1.0f, -1.0f, 2.0f,
                -1.0f, -1.0f, -3.0f,
        };

        /**
         * Grey at 158/255 with alpha 0 at the z = -3 corners and 0.4 at z = 2, so the floor fades
         * out toward the back.
         */
        private float colors[] = {
                RGBtoFloat(158),  RGBtoFloat(158),  RGBtoFloat(158),  0,
                RGBtoFloat(158),  RGBtoFloat(158),  RGBtoFloat(158),  0.4f,
                RGBtoFloat(158),  RGBtoFloat(158),  RGBtoFloat(158),  0.4f,
                RGBtoFloat(158),  RGBtoFloat(158),  RGBtoFloat(158),  0,
        };

        private byte indices[] = {
                0, 1, 2, 2, 3, 0,
        };

        /**
         * Builds the buffers once; the index buffer holds single bytes, so its byte order does not
         * matter.
         */
        public Cube() {
            ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
            byteBuf.order(ByteOrder.nativeOrder());
            mVertexBuffer = byteBuf.asFloatBuffer();
            mVertexBuffer.put(vertices);
            mVertexBuffer.position(0);

            byteBuf = ByteBuffer.allocateDirect(colors.length * 4);
            byteBuf.order(ByteOrder.nativeOrder());
            mColorBuffer = byteBuf.asFloatBuffer();
            mColorBuffer.put(colors);
            mColorBuffer.position(0);

            mIndexBuffer = ByteBuffer.allocateDirect(indices.length);
            mIndexBuffer.put(indices);
            mIndexBuffer.position(0);


        }


        public void draw(GL10 gl) {
            gl.glFrontFace(gl.GL_CW);

            //Point to our buffers
            gl.glVertexPointer(3, gl.GL_FLOAT, 0, mVertexBuffer);
            gl.glColorPointer(4, gl.GL_FLOAT, 0, mColorBuffer);

            //Enable the vertex and color state
            gl.glEnableClientState(gl.GL_VERTEX_ARRAY);
            gl.glEnableClientState(gl.GL_COLOR_ARRAY);

            gl.glColor4f(1, 1, 1, 1);

            // Six byte indices form the two triangles 0,1,2 and 2,3,0, and while the colour array
            // is enabled it sets the vertex colours in place of the glColor4f white.
            gl.glDrawElements(gl.GL_TRIANGLES, 6, gl.GL_UNSIGNED_BYTE,
                    mIndexBuffer);

            //Disable the client state before leaving
            gl.glDisableClientState(gl.GL_VERTEX_ARRAY);
            gl.glDisableClientState(gl.GL_COLOR_ARRAY);
        }
    }
}
