/*
 * Shows the engine's shared track list in a scrolling list. The rows are built off the main thread
 * in Task, which puts ad placeholder rows among the tracks and hands the result to a new
 * SongsAdapter. The fragment is retained across configuration changes, so the running task and the
 * built rows outlive each view. onCreateView and each sticky CursorSongs event cancel any running
 * task and start a fresh one. EventBus registration follows onStart and onStop, pos is saved to
 * preferences on pause and restored on resume, and SongSearch filters the last built rows by
 * title.
 */
package com.ixnovel.jk.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import com.ixnovel.jk.Adapters.SongsAdapter;
import com.ixnovel.jk.CursorLoader.MediaCursorLoader;
import com.ixnovel.jk.CursorLoader.media.Track;
import com.ixnovel.jk.Decorations.DividerItemDecoration;
import com.ixnovel.jk.EventsBus.CursorSongs;
import com.ixnovel.jk.Models.TrackItem;
import com.ixnovel.jk.R;
import com.ixnovel.jk.services.AuxEngine;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

@SuppressWarnings("ALL")
public class SongsFragment extends Fragment  {
    public static final int SongsLoaderId = 0;
    ContentLoadingProgressBar contentLoadingProgressBar;
    MediaCursorLoader mediaCursorLoader;
    private Task task;
    private RecyclerView recyclerView;
    /**
     * Static so that setTotal can reach it without an instance; it holds the label of the most
     * recently created view.
     */
    static TextView txttotal;
    private List<TrackItem> itemList;
    /**
     * Static row index, counting ad rows, saved under songpos in onPause and scrolled back to in
     * onResume.
     */
    public static int pos;
    private SongsAdapter songsAdapter;
    private SharedPreferences sharedPref;
    public final String MyPREFERENCES = "AuxPrefs";
    private final int LIST_AD_DELTA = 4;

    /**
     * Row kinds stored in TrackItem.type; filter keeps only CONTENT_TYPE rows, so ads drop out of
     * search results.
     */
    int AD_TYPE=0;
    int CONTENT_TYPE=1;

    public static SongsFragment newInstance() {
        SongsFragment fragment = new SongsFragment();
        return fragment;
    }
    public SongsFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it task, itemList and the preferences, across
        // configuration changes; only the view is rebuilt.
        setRetainInstance(true);
        mediaCursorLoader=new MediaCursorLoader(getContext());
        sharedPref = getContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerbase);
        VerticalRecyclerViewFastScroller fastScroller = (VerticalRecyclerViewFastScroller) view.findViewById(R.id.fast_scroller);
        fastScroller.setRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        txttotal=(TextView)view.findViewById(R.id.txttotal);

        contentLoadingProgressBar =(ContentLoadingProgressBar) view.findViewById(R.id.progress);
        // Stays visible until onPostExecute hides it.
        contentLoadingProgressBar.show();

        // Cancels any task still running, so only the newest result sets an adapter on this list.
        if (task != null) {
            task.cancel(true);
        }

        task = new Task();
        // The list goes in as the single varargs element that doInBackground reads as lists[0].
        task.execute(AuxEngine.trackList);
        return view;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCursorEvent(CursorSongs cursorEvents) {
        // Removing the sticky copy stops the same event being delivered again at the next register
        // in onStart, which would rebuild the list once more.
        EventBus.getDefault().removeStickyEvent(CursorSongs.class);
        if (cursorEvents!=null){
            if (task != null) {
                task.cancel(true);
            }
            contentLoadingProgressBar.show();
            task = new Task();
            task.execute(AuxEngine.trackList);

        }

    }

    public static void setTotal(int total){
        // Writes to the label of the last created view, so onCreateView must have run first.
        txttotal.setText("Total: "+String.valueOf(total) + " Tracks");

    }
    public void onPause(){
        super.onPause();
        // apply writes in the background, so the pause is not held up by disk I/O.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("songpos",pos);
        editor.apply();

    }

    public void onResume(){
        super.onResume();
        // Falls back to the top, row 0, when no position has been saved yet.
        recyclerView.getLayoutManager().scrollToPosition(sharedPref.getInt("songpos",0));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with register in onStart, so cursor events are handled only while started; a
        // sticky one posted meanwhile arrives at the next start.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onPostExecute needs this view and the activity; onCreateView starts a new task.
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }


    private class Task extends AsyncTask<List<Track>, Void, List<TrackItem>> {

        @SafeVarargs
        @Override
        protected final List<TrackItem> doInBackground(List<Track>... lists) {
            // Example: five tracks give seven rows, ad, t0, t1, t2, t3, ad, t4; an empty list
            // gives no rows, not even an ad.
            List<TrackItem> itemList=new ArrayList<>();
            for (int i = 0; i < lists[0].size(); i++) {
                // an ad placeholder before every fourth track
                if (i % LIST_AD_DELTA == 0) {
                    itemList.add(new TrackItem(AD_TYPE, new Track()));
                }
                itemList.add(new TrackItem(CONTENT_TYPE, lists[0].get(i)));
            }

            return itemList;
        }

        @Override
        protected void onPostExecute(List<TrackItem> s) {
            super.onPostExecute(s);
            // Back on the main thread, the built rows replace whatever was shown, with a new
            // adapter each time.
            contentLoadingProgressBar.hide();
            itemList = s;
            songsAdapter = new SongsAdapter(getContext(),s);
            recyclerView.setAdapter(songsAdapter);

            final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left);
            animation.setDuration(200);
            LayoutAnimationController controller = new LayoutAnimationController(animation);
            // Each row slides in over 200 ms when the list lays out the new rows.
            recyclerView.setLayoutAnimation(controller);


        }
    }
    /**
     * Does nothing until a Task has finished and set itemList and songsAdapter; results are shown
     * from the top.
     */
    public void SongSearch(String nText){

        if (AuxEngine.trackList!=null && songsAdapter!=null){
            // Filters the full built list, not the one on screen, so each search starts again from
            // all tracks.
            final List<TrackItem> filteredModelList = filter(itemList, nText);
            songsAdapter.animateTo(filteredModelList);
            recyclerView.scrollToPosition(0);
        }

    }
    private List<TrackItem> filter(List<TrackItem> models, String query) {
        // Lowercasing both sides makes the match case-insensitive; an empty query matches every
        // title, so all tracks come back without their ad rows.
        final String lowerCaseQuery = query.toLowerCase();

        final List<TrackItem> filteredModelList = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            TrackItem currentObject = models.get(i);
            if (currentObject.type==CONTENT_TYPE){
                final String text = models.get(i).track.getTitle().toLowerCase();

                if (text.contains(lowerCaseQuery)) {
                    filteredModelList.add(currentObject);
                }
            }

        }
        return filteredModelList;
    }

}
