/*
 * Shows the albums in AuxEngine.albumList in a two-column grid, with a fast scroller and a
 * slide-up layout animation. Between onStart and onStop the fragment is registered on the default
 * EventBus. A sticky CursorAlbums event makes it rebuild the adapter from the current shared list,
 * and it then removes the sticky copy. AlbumSearch filters that shared list by a case-insensitive
 * substring of the album name. The static pos value is saved under "AlbumPos" on pause and
 * scrolled back to on resume.
 */
package com.ixnovel.jk.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import com.ixnovel.jk.Adapters.AlbumsAdapter;
import com.ixnovel.jk.CursorLoader.MediaCursorLoader;
import com.ixnovel.jk.CursorLoader.media.Album;
import com.ixnovel.jk.EventsBus.CursorAlbums;
import com.ixnovel.jk.R;
import com.ixnovel.jk.services.AuxEngine;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class AlbumFragment extends Fragment{

    public static final int AlbumLoaderId = 2;
    /**
     * Public and static, and not assigned anywhere in this class; onPause persists whatever value
     * it holds.
     */
    public static int pos;
    final public String MyPREFERENCES = "AuxPrefs";
    // Fragment Vars
    static TextView txttotal;
    SharedPreferences sharedPref;
    MediaCursorLoader mediaCursorLoader;
    ContentLoadingProgressBar contentLoadingProgressBar;
    private AlbumsAdapter albumsAdapter;
    private RecyclerView recyclerView;

    /**
     * Both parameters are ignored; the result is a plain instance with no arguments bundle.
     */
    public static AlbumFragment newInstance(String param1, String param2) {
        return new AlbumFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaCursorLoader = new MediaCursorLoader(getContext());
        // ArtistFragment opens the same "AuxPrefs" file and stores its own key there, so each key
        // name must stay distinct.
        sharedPref = getContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        View view = inflater.inflate(R.layout.fragment_library, container, false);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerbase);

        VerticalRecyclerViewFastScroller fastScroller = (VerticalRecyclerViewFastScroller) view.findViewById(R.id.fast_scroller);

        // Connect the recycler to the scroller (to let the scroller scroll the list)
        fastScroller.setRecyclerView(recyclerView);

        // Connect the scroller to the recycler (to let the recycler scroll the scroller's handle)
        recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());

        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        txttotal = (TextView) view.findViewById(R.id.txttotal);

        // The adapter starts from whatever AuxEngine.albumList holds when the view is created;
        // later loads arrive through onCursorEvent.
        albumsAdapter = new AlbumsAdapter(getContext(), AuxEngine.albumList);

        contentLoadingProgressBar = (ContentLoadingProgressBar)view.findViewById(R.id.progress);

        // Hidden at once, and nothing in this class shows it again.
        contentLoadingProgressBar.hide();

        recyclerView.setAdapter(albumsAdapter);

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);

        animation.setDuration(250);

        LayoutAnimationController animationController = new LayoutAnimationController(animation);

        // The controller plays the slide-up animation on each child when the grid first lays out
        // its items.
        recyclerView.setLayoutAnimation(animationController);

        return view;

    }

    /**
     * Because the subscription is sticky, an event posted before onStart registers the fragment is
     * still delivered at registration. MAIN mode is needed because the handler touches the
     * RecyclerView.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCursorEvent(CursorAlbums cursorEvents) {

        // Removing the sticky copy means each posted event is handled once, so a later
        // onStop/onStart cycle does not rebuild the adapter again.
        EventBus.getDefault().removeStickyEvent(CursorAlbums.class);

        if (cursorEvents != null) {

            // A new adapter is built over the current shared list and replaces the old one,
            // instead of notifying the old adapter of changes.
            albumsAdapter = new AlbumsAdapter(getContext(), AuxEngine.albumList);

            recyclerView.setAdapter(albumsAdapter);

        }

    }

    public static void setTotal(int total){
        // For example, setTotal(12) shows "Total: 12 Albums".
        txttotal.setText("Total: "+String.valueOf(total)+ " Albums");
    }

    /**
     * Does nothing while the shared list is null. Each search filters the full list rather than
     * the previous result, so deleting characters widens the matches again. It then jumps to the
     * top so that the first match is visible.
     */
    public void AlbumSearch(String newText) {
        if (AuxEngine.albumList != null) {
            final List<Album> filteredAlbumList = filter(AuxEngine.albumList, newText);
            albumsAdapter.animateTo(filteredAlbumList);
            recyclerView.scrollToPosition(0);
        }

    }

    /**
     * Keeps the list order. An empty query matches every album. For example, the query "Rock"
     * becomes "rock", which keeps "Classic Rock Hits" and drops "Jazz Nights".
     */
    private List<Album> filter(List<Album> models, String query) {
        query = query.toLowerCase();

        final List<Album> filteredAlbumList = new ArrayList<>();
        for (Album model : models) {
            final String text = model.getName().toLowerCase();
            if (text.contains(query)) {
                filteredAlbumList.add(model);
            }
        }
        return filteredAlbumList;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Falls back to position 0 when nothing has been saved yet.
        recyclerView.getLayoutManager().scrollToPosition(sharedPref.getInt("AlbumPos",0));
    }
    @Override
    public void onPause() {
        super.onPause();
        // apply() writes asynchronously, so pausing does not wait on disk.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("AlbumPos", pos);
        editor.apply();

    }
    @Override
    public void onStop() {
        super.onStop();
        // Pairs with register in onStart, so events arrive only while the fragment is started.
        // Non-sticky events posted while it is stopped are missed.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

    }
}
