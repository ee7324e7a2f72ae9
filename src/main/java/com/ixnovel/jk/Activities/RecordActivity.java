/*
 * Records audio through AuxEngine and lists the files in the app's record folder. The Analyzer
 * view is bound to the engine's recording channel when the screen is created, and it is paused and
 * resumed with the screen. The floating button starts or stops recording. While the screen is
 * started, RecordEvents from the event bus switch its icon, and onResume resyncs the icon from
 * AuxEngine.Recording to cover events missed while unregistered. After a stop, the file list is
 * read again from disk.
 */
package com.ixnovel.jk.Activities;

import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixnovel.jk.Adapters.RecordAdapter;
import com.ixnovel.jk.App.AuxApplication;
import com.ixnovel.jk.Decorations.DividerItemDecoration;
import com.ixnovel.jk.EventsBus.RecordEvents;
import com.ixnovel.jk.Models.RecordTrack;
import com.ixnovel.jk.R;
import com.ixnovel.jk.Views.Analyzer;
import com.ixnovel.jk.services.AuxEngine;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.un4seen.bass.BASS;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecordActivity extends AppCompatActivity{


    RecyclerView recyclerView;
    FloatingActionButton fab;
    RecordAdapter recordAdapter;
    Tracker mTracker;
    /**
     * Static so other classes can reach it. It holds the view from the most recent onCreate until
     * that screen is destroyed.
     */
    public static Analyzer analyzer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Display height in pixels, used to give the analyzer a quarter of it: a 1920 px tall
        // screen gets 480 px.
        float heightPx = getResources().getDisplayMetrics().heightPixels;

        analyzer = (Analyzer) findViewById(R.id.specRecord);
        assert analyzer != null;
        analyzer.setLayoutParams(new CollapsingToolbarLayout.LayoutParams(
                        CollapsingToolbarLayout.LayoutParams.MATCH_PARENT,
                        (int)(heightPx/4))
        );

        recyclerView = (RecyclerView) findViewById(R.id.recyclerRecord);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getBaseContext()));

        // Obtain the shared Tracker instance.
        AuxApplication application = (AuxApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("recordactivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        fab = (FloatingActionButton) findViewById(R.id.fab);
        assert fab != null;
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chooses the action from the engine's state rather than a local flag, so it stays
                // right when recording was already running before this screen opened.
                if(!AuxEngine.Recording) {
                    AuxEngine.StartRec();
                }else {
                    AuxEngine.StopRec();
                    // Re-reads the folder after stopping so the list matches what is on disk.
                    FillItems();
                }
            }
        });

        // The recording setup is skipped while a recording is running, so reopening the screen
        // keeps the current recording. The analyzer is then bound to RecChan either way.
        if(!AuxEngine.Recording) AuxEngine.InitRec();
        analyzer.setChan(AuxEngine.RecChan);
        analyzer.Paused = false;
        analyzer.Starts();

        FillItems();

    }

    private void FillItems(){

        // Files are read straight from this folder on external storage, so the list shows every
        // file there in the order listFiles returns them.
        File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/IxnoVel/AudioRecords/");
        File[] files = directory.listFiles();
        List<RecordTrack> rec = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be read. The list is then
        // empty, but an adapter is still set.
        if (files!=null)
            for (File aFile : files) {

                // Each entry takes the file's name, its size in bytes and its full path.
                RecordTrack recordtrack = new RecordTrack(aFile.getName(),aFile.length(),aFile.getPath());

                rec.add(recordtrack);
            }
        recordAdapter = new RecordAdapter(RecordActivity.this,rec);
        recyclerView.setAdapter(recordAdapter);

    }


    @Subscribe
    public void onRecordEvents(RecordEvents recordEvents){

        // Only updates the icon. Recording itself is driven by the button handler.
        if (recordEvents.recording) {
            fab.setImageResource(R.drawable.ic_stop_24dp);
        } else {
            fab.setImageResource(R.drawable.ic_fiber_manual_record_white_24px);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        analyzer.resume();
        // Events posted while the screen was stopped were missed, so the icon is set from the
        // engine's current state.
        if (AuxEngine.Recording) {
            fab.setImageResource(R.drawable.ic_stop_24dp);
        } else {
            fab.setImageResource(R.drawable.ic_fiber_manual_record_white_24px);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        analyzer.pause();
        // Frees the stream in RecordAdapter's static channel when the screen leaves the
        // foreground.
        BASS.BASS_StreamFree(RecordAdapter.chan);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        analyzer.removeCallbacks(null);
        // Cleared only if it still holds this screen's view, so a newer instance's analyzer is
        // kept.
        if (analyzer == findViewById(R.id.specRecord)) analyzer = null;
    }

}
