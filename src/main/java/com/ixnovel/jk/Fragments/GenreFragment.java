/*
 * Shows the device's genres as a scrolling list with a fast scroller and a progress bar, where
 * every fourth genre row is preceded by an ad row. Each time a view is created, and each time a
 * sticky CursorGenres event arrives, a background Task turns AuxEngine.genreList into typed rows
 * and then installs a new GenreFragmentAdapter. GenreSearch filters the rows kept from the last
 * finished task. The list position is saved to the "AuxPrefs" preferences in onPause and restored
 * in onResume. EventBus registration is tied to onStart and onStop.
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

import com.ixnovel.jk.Adapters.GenreFragmentAdapter;
import com.ixnovel.jk.CursorLoader.media.Genre;
import com.ixnovel.jk.Decorations.DividerItemDecoration;
import com.ixnovel.jk.EventsBus.CursorGenres;
import com.ixnovel.jk.Models.TrackItem;
import com.ixnovel.jk.R;
import com.ixnovel.jk.services.AuxEngine;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class GenreFragment extends Fragment{

    private RecyclerView recyclerView;
    private GenreFragmentAdapter genreFragmentAdapter;
    /**
     * Static, so setTotal can write to it without a fragment instance; it points at the label of
     * the view created most recently and needs a view to have been created.
     */
    static TextView txttotal;
    private Task task;
    /**
     * Full row list from the last finished task, ads included; searches filter this list rather
     * than the adapter's current rows, so each search starts again from every genre.
     */
    private List<TrackItem> itemList;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static final int GenreLoaderId=4;

    public final String MyPREFERENCES = "AuxPrefs" ;
    private SharedPreferences sharedPref;
    ContentLoadingProgressBar contentLoadingProgressBar;
    /**
     * An ad row goes before content items 0, 4, 8 and so on; 10 genres give 3 ad rows and 13 rows
     * in all.
     */
    private final int LIST_AD_DELTA = 4;
    int AD_TYPE=0;
    int CONTENT_TYPE=1;
    /**
     * Static and not written in this class; onPause stores whatever value it holds under
     * "GenrePos".
     */
    public static int pos;
    public GenreFragment() {
    }

    public static GenreFragment newInstance(String param1, String param2) {
        GenreFragment fragment = new GenreFragment();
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
        // PlaylistFragment uses the same preferences file under its own key, so the two saved
        // positions do not overwrite each other.
        sharedPref = getContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
       View view = inflater.inflate(R.layout.fragment_library, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerbase);
        VerticalRecyclerViewFastScroller fastScroller = (VerticalRecyclerViewFastScroller) view.findViewById(R.id.fast_scroller);
        fastScroller.setRecyclerView(recyclerView);
        contentLoadingProgressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progress);
        contentLoadingProgressBar.show();
        recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        txttotal = (TextView) view.findViewById(R.id.txttotal);
        // A running task is cancelled so that, if it is cancelled in time, AsyncTask skips its
        // onPostExecute and an older result cannot replace the adapter after this newer task.
        if (task != null) {
            task.cancel(true);
        }
        task = new Task();
        task.execute(AuxEngine.genreList);
        return view;
    }
    /**
     * Being sticky, the last posted event is delivered as soon as onStart registers the fragment,
     * so a genre list that finished loading while the fragment was stopped still triggers a
     * rebuild.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCursorEvent(CursorGenres cursorEvents){
        // Removed at once so that the same event is not delivered again on the next register in
        // onStart.
        EventBus.getDefault().removeStickyEvent(CursorGenres.class);
        if(cursorEvents!=null){
            contentLoadingProgressBar.show();
            if (task != null) {
                task.cancel(true);
            }
            task = new Task();
            task.execute(AuxEngine.genreList);
        }
    }
    public static void setTotal(int i){
        txttotal.setText("Total: "+String.valueOf(i)+" Genres");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the row saved by onPause, or row 0 when nothing is stored; this row index
        // counts ad rows too.
        recyclerView.getLayoutManager().scrollToPosition(sharedPref.getInt("GenrePos",0));
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("GenrePos",pos);
        editor.apply();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the register in onStart, so events arrive only between onStart and onStop.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }
    public void GenreSearch(final String key){
        // Searches the rows built by the last finished task and then returns to the top of the
        // list. Before the first task has finished there is nothing to search.
        if (AuxEngine.genreList!=null && genreFragmentAdapter!=null){
            final List<TrackItem> filteredModelList = filter(itemList, key);
            genreFragmentAdapter.animateTo(filteredModelList);
            recyclerView.scrollToPosition(0);
        }
    }
    private List<TrackItem> filter(List<TrackItem> models, String query) {
        query = query.toLowerCase();
        final List<TrackItem> filteredModelList = new ArrayList<>();
        for (int i=0;i<models.size();i++) {
            TrackItem item = models.get(i);
            // Ad rows are skipped, so search results never contain them and do not regain ads
            // until the next task runs.
            if(item.type==CONTENT_TYPE){
                final String text = models.get(i).genre.getName().toLowerCase();
                if (text.contains(query)) {
                    filteredModelList.add(item);
                }
            }

        }

        return filteredModelList;
    }
    private class Task extends AsyncTask<List<Genre>, Void, List<TrackItem>>{

        @SafeVarargs
        @Override
        protected final List<TrackItem> doInBackground(List<Genre>... params) {
            List<TrackItem> itemList = new ArrayList<>();
            for (int i = 0; i < params[0].size(); i++) {
                // The check comes before the add, so the very first row is always an ad whenever
                // there is at least one genre.
                if (i % LIST_AD_DELTA == 0) {
                    itemList.add(new TrackItem(AD_TYPE, new Genre(0, 0, "")));
                }
                itemList.add(new TrackItem(CONTENT_TYPE, params[0].get(i)));
            }
            return itemList;
        }

        @Override
        protected void onPostExecute(List<TrackItem> tracks) {
            super.onPostExecute(tracks);
            contentLoadingProgressBar.hide();
            // Stored before the adapter is built so that GenreSearch works on exactly the rows
            // this adapter started with.
            itemList = tracks;
            genreFragmentAdapter = new GenreFragmentAdapter(getContext(), tracks);
            recyclerView.setAdapter(genreFragmentAdapter);
        }
    }
}
