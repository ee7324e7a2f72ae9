/*
 * Keeps a screen-off receiver registered for as long as the service exists. On each screen-off
 * while AuxEngine.ActiveTrack is set, it turns off the keyguard through one static KeyguardLock,
 * created on first use, and starts LockScreenActivity. reenableKeyguard switches the keyguard back
 * on through that same lock.
 */
package com.ixnovel.jk.services;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.ixnovel.jk.Activities.LockScreenActivity;

/**
 * While it runs, turning the screen off with a track loaded replaces the keyguard by
 * LockScreenActivity.
 */
public class LockScreenService extends Service {
    /**
     * Static so reenableKeyguard can reach it without a service instance; it stays null until the
     * first screen-off with a track, and is reused after that.
     */
    private static KeyguardManager.KeyguardLock keyguardLock;

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no track loaded, the normal keyguard is left alone.
            if (AuxEngine.ActiveTrack == null) return;
            if (keyguardLock == null) {
                keyguardLock = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).newKeyguardLock("IxnoVel");
            }
            keyguardLock.disableKeyguard();
            Intent lockScreen = new Intent(context, LockScreenActivity.class);
            // The activity is started from the service's context rather than an activity, which
            // Android only allows with a new task.
            lockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(lockScreen);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with the unregister in onDestroy, so the receiver lives exactly as long as the
        // service.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so a service the system kills is recreated and registers its receiver again in
        // onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void reenableKeyguard() {
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
    }
}
