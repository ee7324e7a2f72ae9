/*
 * Turns a standard SeekBar upright by swapping width and height in measurement and sizing,
 * rotating the canvas before the framework draws, and mapping vertical touch positions to progress
 * itself instead of passing touches to the framework. The wrapped listener passes framework
 * callbacks through to the caller's listener, while mSettingFromTouch lets a touch report its own
 * change with fromUser=true.
 */
package com.ixnovel.jk.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: bottom is 0, top is getMax() (100 unless set). It keeps the
 * standard OnSeekBarChangeListener; a drag reports fromUser=true, setProgress from code false.
 */
public class vSeek extends SeekBar {

    /**
     * The caller's listener; setOnSeekBarChangeListener stores it here instead of replacing the
     * wrapper installed by init.
     */
    private OnSeekBarChangeListener mListener;
    /** Set while a touch sets the progress, so the framework's own fromUser=false call is dropped. */
    private boolean mSettingFromTouch = false;

    public vSeek(Context context) {
        super(context);
        init();
    }

    public vSeek(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Goes through super because the override below only records the caller's listener and
        // never reaches the framework.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!mSettingFromTouch && mListener != null) mListener.onProgressChanged(vSeek.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) mListener.onStartTrackingTouch(vSeek.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) mListener.onStopTrackingTouch(vSeek.this);
            }
        });
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the sizes swapped so the framework lays out the track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The framework measured a horizontal bar in swapped specs, so its result is swapped back
        // into real width and height.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Together with the translate, a horizontal point (x, y) lands at (y, height - x), so x=0
        // draws at the bottom edge and x=height at the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The thumb is placed for the rotated size.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over a vertical drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // Tracking is reported here because super.onTouchEvent is never called.
                if (mListener != null) mListener.onStartTrackingTouch(this);
                setProgressFromTouch(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgressFromTouch(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) mListener.onStopTrackingTouch(this);
                return true;
        }
        return false;
    }

    private void setProgressFromTouch(float y) {
        int max = getMax();
        int height = getHeight();
        // Measured from the top, so y near 0 gives max. With max 100 and height 400, y=100 gives
        // 100 - 25 = 75; a touch dragged above or below the view falls outside 0..max and is
        // clamped on the next line.
        int progress = height > 0 ? max - (int) (max * y / height) : getProgress();
        progress = Math.max(0, Math.min(max, progress));
        mSettingFromTouch = true;
        try {
            setProgress(progress);
        } finally {
            mSettingFromTouch = false;
        }
        // Reported after the flag is cleared so the listener receives exactly one call with
        // fromUser=true.
        if (mListener != null) mListener.onProgressChanged(this, progress, true);
    }
}
