/*
 * Shows the device's playlists as a scrolling list with a fast scroller and a progress bar, where
 * every fourth playlist row is preceded by an ad row. Each time a view is created, and each time a
 * sticky CursorPlaylists event arrives, a background Task turns AuxEngine.playlistList into typed
 * rows and then installs a new PlaylistAdapter. PlaylistSearch filters the rows kept from the last
 * finished task. SaveSettings stores the list position in the "AuxPrefs" preferences during
 * onPause, and onResume scrolls back to it. EventBus registration is tied to onStart and onStop.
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
import android.widget.TextView;

import com.ixnovel.jk.Adapters.PlaylistAdapter;
import com.ixnovel.jk.CursorLoader.media.Playlist;
import com.ixnovel.jk.CursorLoader.media.Track;
import com.ixnovel.jk.Decorations.DividerItemDecoration;
import com.ixnovel.jk.EventsBus.CursorPlaylists;
import com.ixnovel.jk.Models.TrackItem;
import com.ixnovel.jk.R;
import com.ixnovel.jk.services.AuxEngine;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class PlaylistFragment extends Fragment {


    private RecyclerView recyclerView;
    /**
     * Static so setTotal can reach it without an instance; it refers to the label of the view
     * created most recently, so a view must exist before setTotal is called.
     */
    static TextView txttotal;
    private Task task;
    /**
     * All rows built by the last finished task, ad rows included; each search filters this full
     * list, so a narrower query never works on the results of an earlier one.
     */
    private List<TrackItem> itemList;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static final int PlaylistLoaderId = 3;
    ContentLoadingProgressBar contentLoadingProgressBar;

    public final String MyPREFERENCES = "AuxPrefs";
    /**
     * An ad row goes before playlist items 0, 4, 8 and so on; 9 playlists give 3 ad rows and 12
     * rows in all.
     */
    private final int LIST_AD_DELTA = 4;
    int AD_TYPE = 0;
    int CONTENT_TYPE = 1;
    private PlaylistAdapter playlistAdapter;
    private SharedPreferences sharedPref;

    /**
     * Static and never assigned in this class; SaveSettings persists whatever value it holds at
     * pause time.
     */
    public static int pos;

    public PlaylistFragment() {
    }

    public static PlaylistFragment newInstance(String param1, String param2) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString(ARG_PARAM1);
            String mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Shares the "AuxPrefs" file with GenreFragment; the separate "PlaylistPos" key keeps the
        // two saved positions apart.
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
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        txttotal = (TextView) view.findViewById(R.id.txttotal);
        contentLoadingProgressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progress);
        contentLoadingProgressBar.show();
        // The previous task is cancelled so its result, if it has not yet been delivered, is
        // dropped and cannot replace the rows of the newer task.
        if (task != null) {
            task.cancel(true);
        }
        task = new Task();
        task.execute(AuxEngine.playlistList);
        return view;
    }

    /**
     * The sticky flag means an event posted while the fragment was stopped is delivered when
     * onStart registers it again, which triggers a rebuild from the current playlist list.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCursorEvent(CursorPlaylists cursorEvents) {
        // Removing the sticky event at once keeps the next register in onStart from delivering it
        // again.
        EventBus.getDefault().removeStickyEvent(CursorPlaylists.class);
        if (cursorEvents != null) {
            contentLoadingProgressBar.show();
            if (task != null) {
                task.cancel(true);
            }
            task = new Task();
            task.execute(AuxEngine.playlistList);
        }
    }

    public static void setTotal(int i) {
        txttotal.setText("Total: " + String.valueOf(i) + " Playlists");
    }

    private void SaveSettings() {
        SharedPreferences.Editor editor = sharedPref.edit();
        // The value is the row index in the list with ad rows, the same index onResume scrolls to.
        editor.putInt("PlaylistPos", pos);
        editor.apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Falls back to row 0 when no position has been stored yet.
        recyclerView.getLayoutManager().scrollToPosition(sharedPref.getInt("PlaylistPos", 0));
    }

    @Override
    public void onPause() {
        super.onPause();
        SaveSettings();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the register in onStart, so the handler runs only while the fragment is started.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    public void PlaylistSearch(final String key) {
        // Filters the rows of the last finished task, then scrolls back to the first row. Before
        // the first task has finished there is nothing to filter.
        if (AuxEngine.playlistList != null && playlistAdapter != null) {
            final List<TrackItem> filteredModelList = filter(itemList, key);
            playlistAdapter.animateTo(filteredModelList);
            recyclerView.scrollToPosition(0);
        }
    }

    private List<TrackItem> filter(List<TrackItem> models, String query) {
        query = query.toLowerCase();
        final List<TrackItem> filteredModelList = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            TrackItem item = models.get(i);
            // Only playlist rows are matched, so ad rows drop out of search results and return
            // only when a new task rebuilds the list.
            if (item.type == CONTENT_TYPE) {
                final String text = models.get(i).playlist.getName().toLowerCase();
                if (text.contains(query)) {
                    filteredModelList.add(item);
                }
            }

        }
        return filteredModelList;
    }

    private class Task extends AsyncTask<List<Playlist>, Void, List<TrackItem>> {

        @SafeVarargs
        @Override
        protected final List<TrackItem> doInBackground(List<Playlist>... params) {
            List<TrackItem> itemList = new ArrayList<>();
            for (int i = 0; i < params[0].size(); i++) {
                // Tested before the playlist is added, so a non-empty list always starts with an
                // ad row.
                if (i % LIST_AD_DELTA == 0) {
                    // The ad row carries an empty Track rather than a playlist; filter never reads
                    // it because it checks the row type first.
                    itemList.add(new TrackItem(AD_TYPE, new Track()));
                }
                itemList.add(new TrackItem(CONTENT_TYPE, params[0].get(i)));
            }
            return itemList;
        }

        @Override
        protected void onPostExecute(List<TrackItem> tracks) {
            super.onPostExecute(tracks);
            contentLoadingProgressBar.hide();
            // Kept together with the new adapter so that PlaylistSearch filters exactly the rows
            // this adapter was built from.
            itemList = tracks;
            playlistAdapter = new PlaylistAdapter(getContext(), tracks);
            recyclerView.setAdapter(playlistAdapter);
        }
    }
}
