/*
 * Links a bitmap load to one CoverFlowRecord through a weak reference, so a pending load does not
 * keep the record alive. A delivered bitmap is stored on the record and then reported to the
 * listener with the record's position. Once the record is collected, the setters do nothing and
 * getBitmapWorkerTask returns null.
 */
package com.ixnovel.jk.CoverFlow.Callbacks;

import android.graphics.Bitmap;

import com.ixnovel.jk.CoverFlow.CoverFlowOpenGL.CoverFlowRecord;
import com.ixnovel.jk.CoverFlow.Worker.BitmapWorkerTask;

import java.lang.ref.WeakReference;

public class ImageViewLoadingCallback implements LoadingCallback {
    private final WeakReference<CoverFlowRecord> mRecordReference;
    private DataChangedListener mDataChangedListener;
    private int pos;

    public ImageViewLoadingCallback(CoverFlowRecord record, int position, DataChangedListener dataChangedListener) {
        mRecordReference = new WeakReference<CoverFlowRecord>(record);
        mDataChangedListener = dataChangedListener;
        // The position is fixed at construction and passed unchanged to imageUpdated.
        pos = position;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {

        CoverFlowRecord record = mRecordReference.get();
        if (record != null) {
            // The bitmap is stored before the listener is told, so the record it receives already
            // holds the new image.
            record.setmBitmap(bitmap);
            mDataChangedListener.imageUpdated(pos, record);
        }
    }

    @Override
    public BitmapWorkerTask getBitmapWorkerTask() {
        CoverFlowRecord record = mRecordReference.get();
        return (record != null) ? record.getBitmapWorkerTask() : null;
    }

    @Override
    public void setBitmapWorkerTask(BitmapWorkerTask bitmapWorkerTask) {
        CoverFlowRecord record = mRecordReference.get();
        if (record != null) record.setBitmapWorkerTask(bitmapWorkerTask);

    }
}
