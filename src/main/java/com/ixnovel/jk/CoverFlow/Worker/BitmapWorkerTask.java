/*
 * Loads a Bitmap for a content Uri off the main thread and hands it to a LoadingCallback.
 * loadBitmap stores the Context in a static field that every task reads. It then lets
 * cancelPotentialWork decide whether to start, and registers the new task on the callback before
 * running it. doInBackground tries Dcache first, keyed by the Uri string, and on a miss reads
 * through ImageUtils and stores the result.
 */
package com.ixnovel.jk.CoverFlow.Worker;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.ixnovel.jk.CoverFlow.Cache.Dcache;
import com.ixnovel.jk.CoverFlow.Callbacks.LoadingCallback;
import com.ixnovel.jk.CoverFlow.bitmapUtils.ImageUtils;

import java.io.IOException;

public class BitmapWorkerTask extends AsyncTask<Uri, Void, Bitmap> {

    private final LoadingCallback mCallback;
    private Uri mUrl;
    /**
     * Static, so all tasks share it and each reads the Context passed to the most recent
     * loadBitmap call.
     */
    private static Context mContext;


    public BitmapWorkerTask(LoadingCallback callback) {
        this.mCallback = callback;
    }

    @Override
    protected Bitmap doInBackground(Uri... params) {
        mUrl = params[0];
        Bitmap bitmap = null;

        try {

            Bitmap b = Dcache.getInstance().get(mUrl.toString(), 512);
            // A cache hit returns at once; a task cancelled before this point returns null and
            // skips the read.
            if (b != null || isCancelled()) return b;

            b = ImageUtils.readBitmapFromURL(mContext, mUrl);
            if (b != null) {
                Dcache.getInstance().add(mUrl.toString(), b);
                bitmap = b;
            }

        } catch (IOException e) {
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (isCancelled()) {
            bitmap.recycle();
        } else {
            BitmapWorkerTask bitmapWorkerTask = mCallback.getBitmapWorkerTask();
            // The callback may already hold a newer task for another Uri, and this older result
            // must not replace that one's image.
            if (bitmap != null && this == bitmapWorkerTask) {
                mCallback.setImageBitmap(bitmap);
            }
        }

    }

    public static void loadBitmap(Context ctx, Uri url, LoadingCallback callback) {
        mContext = ctx;
        if (cancelPotentialWork(url, callback)) {
            BitmapWorkerTask task = new BitmapWorkerTask(callback);
            callback.setBitmapWorkerTask(task);
            // Set before execute so a later cancelPotentialWork on the same callback can compare
            // Uris even before doInBackground runs.
            task.mUrl = url;
            task.execute(url);
        }
    }

    /**
     * Returns true when a new task should start: when there is no task, or when the old task's Uri
     * differs, in which case the old task is cancelled. The same Uri already loading returns
     * false.
     */
    private static boolean cancelPotentialWork(Uri url, LoadingCallback callback) {
        boolean cancel = true;
        BitmapWorkerTask bitmapWorkerTask = callback.getBitmapWorkerTask();

        if (bitmapWorkerTask != null) {
            final Uri bitmapUrl = bitmapWorkerTask.mUrl;

            if (!url.equals(bitmapUrl)) {
                bitmapWorkerTask.cancel(true);
            } else {
                cancel = false;
            }
        }
        return cancel;
    }

}
