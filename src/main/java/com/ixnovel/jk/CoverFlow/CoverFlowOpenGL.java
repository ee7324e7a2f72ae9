package com.ixnovel.jk.CoverFlow;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ixnovel.jk.CoverFlow.Callbacks.DataChangedListener;
import com.ixnovel.jk.CoverFlow.Worker.BitmapWorkerTask;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Cover flow drawn with GLES 1.x: the selected cover is a square a third of the view wide in the
 * middle, its neighbours stand smaller and further back on both sides. Selection, touch decisions
 * and image requests run on the UI thread in plain Java; the GL thread only uploads and draws.
 */
public class CoverFlowOpenGL extends GLSurfaceView implements GLSurfaceView.Renderer {

    /** Tiles drawn and requested on each side of the selection. */
    private static final int SIDE_TILES = 3;
    /** Covers are scaled to this power-of-two size before upload (GLES 1.0 needs it). */
    private static final int TEXTURE_SIZE = 256;

    private volatile CoverFlowRecord[] mRecords = new CoverFlowRecord[0];
    private volatile int mSelection = 0;
    /** The tile last reported through tileOnTop, and the number of tiles it was reported with. */
    private int mReported = -1, mReportedCount = -1;
    /** Finger offset in tiles while dragging, so the row follows the finger. */
    private volatile float mDragOffset = 0f;
    private CoverFlowListener mListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mRequestPosted = false;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mMoved;

    // GL thread only
    private CoverFlowRecord[] mDrawnRecords = new CoverFlowRecord[0];
    private final List<CoverFlowRecord> mUploads = new ArrayList<>();
    private FloatBuffer mQuad;
    private FloatBuffer mTexCoords;
    private float mAspect = 1f;

    private final DataChangedListener mDataChangedListener = new DataChangedListener() {
        @Override
        public void imageUpdated(int index, final CoverFlowRecord record) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    mUploads.add(record);
                }
            });
            requestRender();
        }
    };

    public CoverFlowOpenGL(Context context) {
        super(context);
        init(context);
    }

    public CoverFlowOpenGL(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mQuad = floatBuffer(new float[]{-0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f});
        // Bitmap row 0 is the top, so the top vertices take t = 0.
        mTexCoords = floatBuffer(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(values);
        fb.position(0);
        return fb;
    }

    //<editor-fold desc="Public API (UI thread)">

    /**
     * Sets the number of tiles. The list behind them may have changed, so every tile starts anew
     * without a bitmap; pending loads of the old tiles are cancelled.
     */
    public void setImagesList(int count) {
        for (CoverFlowRecord record : mRecords) {
            BitmapWorkerTask task = record.getBitmapWorkerTask();
            if (task != null && record.mBitmap == null) task.cancel(true);
        }
        CoverFlowRecord[] records = new CoverFlowRecord[Math.max(0, count)];
        for (int i = 0; i < records.length; i++) records[i] = new CoverFlowRecord();
        mRecords = records;
        mSelection = clamp(mSelection);
        scheduleRequests();
        requestRender();
    }

    /**
     * Centres tile index (clamped to the tiles there are) and reports it through tileOnTop when it
     * or the number of tiles changed since the last report. Works before the surface exists.
     */
    public void setSelection(int index) {
        mSelection = clamp(index);
        mDragOffset = 0f;
        scheduleRequests();
        requestRender();
        if (mListener != null && (mSelection != mReported || mRecords.length != mReportedCount)) {
            mReported = mSelection;
            mReportedCount = mRecords.length;
            mListener.tileOnTop(this, mSelection);
        }
    }

    public void setCoverFlowListener(CoverFlowListener listener) {
        mListener = listener;
        scheduleRequests();
    }

    private int clamp(int index) {
        int count = mRecords.length;
        if (count == 0 || index < 0) return 0;
        return Math.min(index, count - 1);
    }

    /** Asks for the shown tiles once the current burst of changes is over. */
    private void scheduleRequests() {
        if (mRequestPosted) return;
        mRequestPosted = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRequestPosted = false;
                requestVisibleImages();
            }
        });
    }

    /** Calls getImage for each shown tile that has neither a bitmap nor a load in progress. */
    private void requestVisibleImages() {
        CoverFlowListener listener = mListener;
        CoverFlowRecord[] records = mRecords;
        if (listener == null) return;
        int sel = mSelection;
        for (int i = Math.max(0, sel - SIDE_TILES); i <= Math.min(records.length - 1, sel + SIDE_TILES); i++) {
            CoverFlowRecord record = records[i];
            if (record.mBitmap == null && record.getBitmapWorkerTask() == null) {
                listener.getImage(record, i, mDataChangedListener);
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Touch">
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float tileWidth = Math.max(1f, getWidth() / 3f);
        float dx = event.getX() - mDownX;
        float dy = event.getY() - mDownY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) mMoved = true;
                if (Math.abs(dx) > mTouchSlop) {
                    mDragOffset = dx / tileWidth;
                    requestRender();
                }
                return true;
            case MotionEvent.ACTION_UP:
                mDragOffset = 0f;
                if (Math.abs(dx) > mTouchSlop) {
                    int steps = Math.round(-dx / tileWidth);
                    if (steps == 0) steps = dx < 0 ? 1 : -1;
                    setSelection(mSelection + steps);
                } else if (!mMoved && Math.abs(dy) <= mTouchSlop && isOnCentreTile(event.getX(), event.getY())) {
                    if (mListener != null && mRecords.length > 0) mListener.topTileClicked(this, mSelection);
                }
                requestRender();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragOffset = 0f;
                requestRender();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** The centre tile covers a square a third of the view wide, centred in the view. */
    private boolean isOnCentreTile(float x, float y) {
        float half = getWidth() / 6f;
        return Math.abs(x - getWidth() / 2f) <= half && Math.abs(y - getHeight() / 2f) <= half;
    }
    //</editor-fold>

    //<editor-fold desc="Renderer (GL thread)">
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new context has none of the old textures; they are uploaded again when drawn.
        for (CoverFlowRecord record : mRecords) record.mTextureId = 0;
        for (CoverFlowRecord record : mDrawnRecords) record.mTextureId = 0;
        gl.glClearColor(0f, 0f, 0f, 1f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glDisable(GL10.GL_DITHER);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        mAspect = width > 0 ? (float) height / width : 1f;
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // The view is 3 units wide, so a tile of 1 unit is a third of the width.
        gl.glOrthof(-1.5f, 1.5f, -1.5f * mAspect, 1.5f * mAspect, -10f, 10f);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        CoverFlowRecord[] records = mRecords;
        if (records != mDrawnRecords) {
            // The list was replaced: the old tiles' textures are freed here on the GL thread.
            for (CoverFlowRecord old : mDrawnRecords) deleteTexture(gl, old);
            mDrawnRecords = records;
        }
        for (CoverFlowRecord record : mUploads) {
            if (contains(records, record)) upload(gl, record);
        }
        mUploads.clear();

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mQuad);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoords);

        float centre = mSelection - mDragOffset;
        // Far tiles first, the centre one last, so it stays in front.
        for (int d = SIDE_TILES + 1; d >= 0; d--) {
            drawTile(gl, records, Math.round(centre) - d, centre);
            if (d != 0) drawTile(gl, records, Math.round(centre) + d, centre);
        }
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    private void drawTile(GL10 gl, CoverFlowRecord[] records, int index, float centre) {
        if (index < 0 || index >= records.length) return;
        CoverFlowRecord record = records[index];
        if (record.mTextureId == 0 && record.mBitmap != null) upload(gl, record);

        float offset = index - centre;
        float distance = Math.min(Math.abs(offset), 1f);
        float scale = 1f - 0.3f * distance;
        // The neighbours sit 0.75 units from the centre, then 0.45 units apart.
        float x = Math.signum(offset) * (0.75f * distance + 0.45f * Math.max(0f, Math.abs(offset) - 1f));

        gl.glPushMatrix();
        gl.glTranslatef(x, 0f, -Math.abs(offset));
        gl.glScalef(scale, scale, 1f);
        float shade = 1f - 0.15f * Math.min(Math.abs(offset), 4f);
        if (record.mTextureId != 0) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, record.mTextureId);
            gl.glColor4f(shade, shade, shade, 1f);
        } else {
            // No cover yet: a grey square.
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glColor4f(0.35f * shade, 0.35f * shade, 0.35f * shade, 1f);
        }
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glPopMatrix();
    }

    private void upload(GL10 gl, CoverFlowRecord record) {
        Bitmap bitmap = record.mBitmap;
        if (bitmap == null || bitmap.isRecycled()) return;
        if (record.mTextureId == 0) {
            int[] ids = new int[1];
            gl.glGenTextures(1, ids, 0);
            record.mTextureId = ids[0];
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, record.mTextureId);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, TEXTURE_SIZE, TEXTURE_SIZE, true);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, scaled, 0);
        // The source may be shared with the cover cache, so only the scaled copy is recycled.
        if (scaled != bitmap) scaled.recycle();
    }

    private void deleteTexture(GL10 gl, CoverFlowRecord record) {
        if (record.mTextureId != 0) {
            gl.glDeleteTextures(1, new int[]{record.mTextureId}, 0);
            record.mTextureId = 0;
        }
    }

    private static boolean contains(CoverFlowRecord[] records, CoverFlowRecord record) {
        for (CoverFlowRecord r : records) if (r == record) return true;
        return false;
    }
    //</editor-fold>

    /**
     * One tile: its cover bitmap, the load filling it and its texture (texture id is GL-thread
     * state, 0 when not uploaded).
     */
    public static class CoverFlowRecord {
        private volatile Bitmap mBitmap;
        private volatile BitmapWorkerTask mBitmapWorkerTask;
        private int mTextureId;

        public void setmBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return mBitmapWorkerTask;
        }

        public void setBitmapWorkerTask(BitmapWorkerTask bitmapWorkerTask) {
            mBitmapWorkerTask = bitmapWorkerTask;
        }
    }

    public interface CoverFlowListener {
        void getImage(CoverFlowOpenGL.CoverFlowRecord record, int index, DataChangedListener listener);

        void tileOnTop(CoverFlowOpenGL view, int position);

        void topTileClicked(CoverFlowOpenGL view, int position);
    }
}
