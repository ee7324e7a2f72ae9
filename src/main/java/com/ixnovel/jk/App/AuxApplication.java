package com.ixnovel.jk.App;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application; screens send their analytics screen views through its one tracker.
 */
public class AuxApplication extends Application {
    private Tracker mTracker;

    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
