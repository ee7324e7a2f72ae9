/*
 * onDraw draws the ring from mProgress and mMax, and progressAt turns a touch point into progress
 * by measuring its angle the same way the arc is drawn. Every change, from code or touch, is
 * clamped, redrawn and reported to the optional listener. Tracking runs from ACTION_DOWN to UP or
 * CANCEL.
 */
package com.ixnovel.jk.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round seek bar: a grey track circle, a progress arc running clockwise from 12 o'clock and a
 * thumb dot at its end. Progress runs 0..max (100 unless set).
 */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }

    private int mMax = 100;
    private int mProgress = 0;
    private OnCircularSeekBarChangeListener mListener;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private float mStroke;

    public CircularSeekBar(Context context) {
        super(context);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 4dp in pixels, so 8px at density 2; the ring margin and thumb size scale from it.
        mStroke = 4 * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(mStroke);
        mTrackPaint.setColor(Color.DKGRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mStroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.rgb(0, 170, 255));
        mThumbPaint.setStyle(Paint.Style.FILL);
        mThumbPaint.setColor(Color.WHITE);
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        mListener = listener;
    }

    public void setMax(int max) {
        // Kept at least 1, so the sweep in onDraw never divides by zero; current progress is
        // clamped down to fit.
        mMax = Math.max(1, max);
        if (mProgress > mMax) mProgress = mMax;
        invalidate();
    }

    /** Sets the progress from code; the listener hears it with fromUser=false. */
    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int progress, boolean fromUser) {
        // Clamped to 0..mMax; the listener is called even when the value did not change.
        mProgress = Math.max(0, Math.min(mMax, progress));
        invalidate();
        if (mListener != null) mListener.onProgressChanged(this, mProgress, fromUser);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Leaves two strokes of margin so the thumb, 1.8 strokes in radius, stays inside the view:
        // a 200x200 px view with an 8px stroke gives radius 84, and the thumb reaches 98.4 of the
        // 100 available.
        float radius = Math.min(cx, cy) - 2 * mStroke;
        if (radius <= 0) return;
        mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, mTrackPaint);
        // Canvas angles start at 3 o'clock and grow clockwise, so -90 starts at 12 o'clock;
        // progress 25 of 100 sweeps 90 degrees, and an angle of 0 puts the thumb at 3 o'clock.
        float sweep = 360f * mProgress / mMax;
        canvas.drawArc(mArcRect, -90f, sweep, false, mProgressPaint);
        double angle = Math.toRadians(sweep - 90f);
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)),
                1.8f * mStroke, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops scrolling parents, such as a pager, from taking over the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) mListener.onStartTrackingTouch(this);
                setProgress(progressAt(event.getX(), event.getY()), true);
                // Returning true on DOWN keeps the MOVE and UP events coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) mListener.onStopTrackingTouch(this);
                return true;
        }
        return false;
    }

    /** Angle around the centre, clockwise from 12 o'clock, as a share of max. */
    private int progressAt(float x, float y) {
        // atan2(dx, -dy) measures clockwise from straight up because screen y grows downward: a
        // touch right of centre gives 90, which is 25 of 100, and one to the left gives -90,
        // shifted to 270, which is 75.
        double angle = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
        if (angle < 0) angle += 360;
        return (int) Math.round(angle / 360 * mMax);
    }
}
