/*
 * Shows a full-screen player over the lock screen with title, artist, blurred album art, elapsed
 * time, a seek bar and a spectrum view drawn from the BASS mixer channel. The buttons do not touch
 * the engine; they send "PlayerControls" local broadcasts, and state, track, radio-metadata and
 * end-of-sync notices come back as local broadcasts that the receiver dispatches to the on...
 * handlers. The receiver is registered in onStart and unregistered in onStop. While audio plays, a
 * Handler reposts a runnable every 500 ms that reads the channel position into the time text and
 * seek bar; "audio_playing" starts it, and pause-like states and onPause stop it.
 */
package com.ixnovel.jk.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnovel.jk.App.App;
import com.ixnovel.jk.App.AuxApplication;
import com.ixnovel.jk.CursorLoader.media.Track;
import com.ixnovel.jk.EventsBus.PlayerInfos;
import com.ixnovel.jk.EventsBus.RadioRequests;
import com.ixnovel.jk.R;
import com.ixnovel.jk.Utils.Utils;
import com.ixnovel.jk.Views.Analyzer;
import com.ixnovel.jk.services.AuxEngine;
import com.ixnovel.jk.services.LockScreenService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.un4seen.bass.BASS;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class LockScreenActivity extends AppCompatActivity {
    private ImageButton btnPlay;
    private TextView txtTitle;
    private TextView txtTime;
    private TextView txtArtist;
    private IntentFilter intentFilter;
    private ImageView imgLockScreen;
    Analyzer spectumLockScreen;
    AppCompatSeekBar seekBar;
    Handler h;
    Tracker mTracker;

    /**
     * Set by a play-button press so that the next pause-like state reverses the button cross-fade
     * even if PlayPause is false; cleared in onPause.
     */
    Boolean playPressed = false;
    /**
     * True once an "audio_playing" event has run the forward cross-fade, so the next pause-like
     * state knows to reverse it.
     */
    Boolean PlayPause = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        makeFullScreen();
        Typeface exo_regular = Typeface.createFromAsset(getAssets(),"fonts/Exo-Regular.otf");
        Typeface exo_semibold = Typeface.createFromAsset(getAssets(),"fonts/Exo-SemiBold.otf");
        txtTitle = (TextView) findViewById(R.id.txttitle);
        txtTime = (TextView) findViewById(R.id.txttime);
        txtArtist = (TextView) findViewById(R.id.txtartist);
        // The first action is the simple class name "PlayerInfos", and the "RadioRequests" action
        // is built the same way; the receiver's switch matches these as literal strings, so
        // renaming either class would stop those cases from firing.
        intentFilter = new IntentFilter(PlayerInfos.class.getSimpleName());
        intentFilter.addAction("PlayerStatesEvents");
        intentFilter.addAction("SyncEndEvent");
        intentFilter.addAction(RadioRequests.class.getSimpleName());
        btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        ImageButton btnForward = (ImageButton)findViewById(R.id.btnNext);
        ImageButton btnRewind = (ImageButton)findViewById(R.id.btnPrevious);
        txtTime.setTypeface(exo_regular);
        txtTitle.setTypeface(exo_semibold);
        txtArtist.setTypeface(exo_semibold);
        seekBar = (AppCompatSeekBar) findViewById(R.id.seekLockScreen);
        imgLockScreen = (ImageView) findViewById(R.id.imageLockScreen);
        spectumLockScreen = (Analyzer) findViewById(R.id.specLockScreen);
        assert spectumLockScreen != null;
        spectumLockScreen.setZOrderOnTop(true);
        // The spectrum reads the mixer channel, while seeking and the time display use
        // AuxEngine.chan.
        spectumLockScreen.setChan(AuxEngine.mixer);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; the timer's own setProgress calls arrive with
                // fromUser false, so they do not feed back into a seek.
                if(fromUser) {
                    // Progress is in whole seconds because the max is set from the track length in
                    // seconds; dragging to 90 seeks to the byte offset for 90 s.
                    BASS.BASS_ChannelSetPosition(AuxEngine.chan, BASS.BASS_ChannelSeconds2Bytes(AuxEngine.chan, progress),0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        AuxApplication application = (AuxApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("lockscreen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPressed = true; // for animation
                // The paused, stopped and stalled states all send "Play". Only "audio_playing"
                // sends "Pause", and any other state sends nothing.
                if (AuxEngine.isState("audio_paused") || AuxEngine.isState("audio_stopped")|| AuxEngine.isState("audio_stalled")) {
                    Intent intent = new Intent("PlayerControls");
                    intent.putExtra("Controls", "Play");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                } else if (AuxEngine.isState("audio_playing")) {
                    Intent intent = new Intent("PlayerControls");
                    intent.putExtra("Controls", "Pause");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                }
            }
        });

        assert btnRewind != null;
        btnRewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("PlayerControls");
                intent.putExtra("Controls", "Previous");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            }
        });

        assert btnForward != null;
        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("PlayerControls");
                intent.putExtra("Controls", "Forward");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            }
        });
        h =  new Handler(); // for seekbar
    }

    public void makeFullScreen() {
        // The mask equals the flags, so only these three bits are set and the other window flags
        // are kept.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LockScreenService.reenableKeyguard();
    }

    public void onPlayerStates(String event) {
        // The play button's drawable must be a TransitionDrawable, or this cast throws; its two
        // layers are cross-faded in 250 ms.
        TransitionDrawable crossFader = (TransitionDrawable) btnPlay.getDrawable();
        crossFader.setCrossFadeEnabled(true);
        if (event.equals("audio_playing")) {
            // Play Button
            spectumLockScreen.Paused = false;
            spectumLockScreen.setChan(AuxEngine.mixer);
            spectumLockScreen.Starts();
            // The channel length is converted from bytes to seconds and truncated, e.g. 241.7 s
            // gives a max of 241.
            seekBar.setMax((int) BASS.BASS_ChannelBytes2Seconds(AuxEngine.chan, BASS.BASS_ChannelGetLength(AuxEngine.chan, 0)));
            crossFader.startTransition(250);
            startTimer();
            PlayPause = true;
        } else if (event.equals("audio_stopped") || event.equals("audio_paused") || event.equals("audio_stalled")) {
            // Pause Button
            if (playPressed | PlayPause) {
                crossFader.reverseTransition(250);
                PlayPause = false;
                playPressed = false;
            }
            spectumLockScreen.Paused = true;
            stopTimer();
        }
    }

    public void onRadioRequests(RadioRequests requests) {
        String event = requests.Mode;
        String[] meta = requests.data;
        // Each mode reads meta[0]; "BASS_TAG_OGG+Artist" also needs meta[1]. Any mode not listed
        // leaves both text views unchanged.
        switch (event) {
            // online
            case "buffering":
                txtArtist.setText(meta[0]);
                break;
            case "BASS_TAG_META":
                txtTitle.setText(meta[0]);
                break;
            case "icy-name":
                txtArtist.setText(meta[0]);
                break;
            case "icy-url":
                txtTitle.setText(meta[0]);
                break;
            case "BASS_TAG_OGG+Artist":
                txtTitle.setText(meta[0]);
                txtArtist.setText(meta[1]);
                break;
            case "BASS_TAG_OGG":
                txtTitle.setText(meta[0]);
                break;
        }
    }

    /**
     * Reposts itself every 500 ms until stopTimer removes it; both reads truncate the position to
     * whole seconds, e.g. 75.8 s is shown and set as 75.
     */
    private Runnable timer = new Runnable() { // seekbar timer
        public void run() {
            txtTime.setText(Utils.getDurationString((int) BASS.BASS_ChannelBytes2Seconds(AuxEngine.chan, BASS.BASS_ChannelGetPosition(AuxEngine.chan, 0))));
            seekBar.setProgress((int) BASS.BASS_ChannelBytes2Seconds(AuxEngine.chan, BASS.BASS_ChannelGetPosition(AuxEngine.chan, 0)));
            h.postDelayed(this, 500);
        }
    };

    private void startTimer() {
        // h is null after onDestroy, so starting or stopping the timer is then a no-op.
        if (h != null) {
            h.post(timer);
        }
    }

    private void stopTimer() {
        if (h != null) {
            h.removeCallbacks(timer);
        }
    }

    public void onSyncEndEvent() {
        // Resets the time and seek bar to zero without touching the timer.
        seekBar.setProgress(0);
        txtTime.setText(Utils.getDurationString(0));
    }

    public void onPlayerInfos(PlayerInfos trackInfo) {
        Track track = trackInfo.track;
        // A broadcast without a track leaves the current title, artist and art in place.
        if (trackInfo.track != null) {
            txtTitle.setText(track.getTitle());
            txtArtist.setText(track.getArtist());
            // Album art is blurred with radius 50 and then center-cropped to fill the background
            // image.
            Glide.with(this)
                    .load(track.getAlbumArtUri())
                    .bitmapTransform(new BlurTransformation(this, 50), new CenterCrop(this))
                    .into(imgLockScreen);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        spectumLockScreen.resume();
        // Sent on every resume, so the sender side can push fresh state to the receiver registered
        // in onStart.
        Intent intent = new Intent("RequestsEvents");
        intent.putExtra("Requests", "Open");
        LocalBroadcastManager.getInstance(LockScreenActivity.this).sendBroadcast(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing this means a pause that arrives while the activity is in the background
        // reverses the icon only if PlayPause is set.
        playPressed = false;
        spectumLockScreen.pause();
        stopTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; no broadcasts reach this activity while it is
        // stopped.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }


    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent whose action matches none of the cases is ignored.
            if (intent != null) {
                switch (intent.getAction()) {
                    case "PlayerInfos":
                        Track track = intent.getParcelableExtra("PlayerInfo");
                        LockScreenActivity.this.onPlayerInfos(new PlayerInfos(track));
                        break;
                    case "RadioRequests":
                        String Mode = intent.getStringExtra("Mode");
                        // The index defaults to 0 when the extra is missing.
                        int index = intent.getIntExtra("Index", 0);
                        String[] data = intent.getStringArrayExtra("data");
                        LockScreenActivity.this.onRadioRequests(new RadioRequests(Mode, data, index));
                        break;
                    case "SyncEndEvent":
                        LockScreenActivity.this.onSyncEndEvent();
                        break;
                    case "PlayerStatesEvents":
                        // The "PlayerStates" extra is compared with equals in onPlayerStates, so
                        // it must be present.
                        String event = intent.getStringExtra("PlayerStates");
                        LockScreenActivity.this.onPlayerStates(event);
                        break;
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        spectumLockScreen.setChan(AuxEngine.mixer);
        // The static reference is set on every start but cleared only in onDestroy.
        App.lockscreen = this;
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.lockscreen = null;
        spectumLockScreen.removeCallbacks(null);

        // With h null, later startTimer and stopTimer calls skip their work.
        h = null;
        timer = null;
        // Frees the image memory cache that the blurred album art loads have filled.
        Glide.get(getApplicationContext()).clearMemory();
    }

}
