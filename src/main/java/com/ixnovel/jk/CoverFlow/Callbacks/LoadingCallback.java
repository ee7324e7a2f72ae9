/*
 * Target of a bitmap load: it receives the result and holds the BitmapWorkerTask linked to it.
 */
package com.ixnovel.jk.CoverFlow.Callbacks;

import android.graphics.Bitmap;

import com.ixnovel.jk.CoverFlow.Worker.BitmapWorkerTask;

public interface LoadingCallback {

    void setImageBitmap(Bitmap bitmap);

    BitmapWorkerTask getBitmapWorkerTask();

    void setBitmapWorkerTask(BitmapWorkerTask bitmapWorkerTask);
}
