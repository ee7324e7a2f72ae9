package com.ixnovel.jk.CoverFlow.Callbacks;

import android.graphics.Bitmap;

import com.ixnovel.jk.CoverFlow.CoverFlowOpenGL.CoverFlowRecord;
import com.ixnovel.jk.CoverFlow.Worker.BitmapWorkerTask;

import java.lang.ref.WeakReference;

/**
 * Holds the target record weakly so a pending load does not keep it alive.
 */
public class ImageViewLoadingCallback implements LoadingCallback {
    private final WeakReference<CoverFlowRecord> mImageViewReference;
    private DataChangedListener mDataChangedListener;
    private int pos;

    public ImageViewLoadingCallback(CoverFlowRecord imageView, int position, DataChangedListener dataChangedListener) {
        mImageViewReference = new WeakReference<CoverFlowRecord>(imageView);
        mDataChangedListener = dataChangedListener;
        pos = position;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {

        CoverFlowRecord imageView = mImageViewReference.get();
        // If the record was collected, the bitmap is dropped and the listener is not told.
        if (imageView != null) {
            imageView.setmBitmap(bitmap);
            // pos is the index given at construction, and the listener must be non-null.
            mDataChangedListener.imageUpdated(pos, imageView);
        }
    }

    @Override
    public BitmapWorkerTask getBitmapWorkerTask() {
        CoverFlowRecord imageView = mImageViewReference.get();
        return (imageView != null) ? imageView.getBitmapWorkerTask() : null;
    }

    @Override
    public void setBitmapWorkerTask(BitmapWorkerTask bitmapWorkerTask) {
        CoverFlowRecord imageView = mImageViewReference.get();
        if (imageView != null) imageView.setBitmapWorkerTask(bitmapWorkerTask);

    }
}
