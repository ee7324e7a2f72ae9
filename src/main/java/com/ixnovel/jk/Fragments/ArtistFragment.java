/*
 * Shows the artists in AuxEngine.artistList in a two-column grid, with a fast scroller and a
 * slide-up layout animation, built with the activity as context. Between onStart and onStop the
 * fragment is registered on the default EventBus. A sticky CursorArtists event rebuilds the
 * adapter from the current shared list, and the sticky copy is then removed. ArtistSearch filters
 * by a case-insensitive substring of getArtist(). SaveSettings stores the static pos under
 * "ArtistPos" on pause, and onResume scrolls back to the stored value.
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

import com.ixnovel.jk.Adapters.ArtistsAdapter;
import com.ixnovel.jk.CursorLoader.media.Artist;
import com.ixnovel.jk.EventsBus.CursorArtists;
import com.ixnovel.jk.R;
import com.ixnovel.jk.services.AuxEngine;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class ArtistFragment extends Fragment {

    public static final int ArtistLoaderId = 1;
    final public String MyPREFERENCES = "AuxPrefs";
    /**
     * Public and static, and not assigned in this class; SaveSettings persists whatever it holds.
     */
    public static int pos;
    /**
     * Static for the static setTotal; it refers to the most recently created view, and setTotal
     * throws NullPointerException before any view exists.
     */
    static TextView txttotal;
    SharedPreferences sharedPref;

    ContentLoadingProgressBar contentLoadingProgressBar;
    private ArtistsAdapter artistsAdapter;
    private RecyclerView recyclerView;


    /**
     * The arguments are ignored; this returns a bare instance.
     */
    public static ArtistFragment newInstance(String param1, String param2) {
        return new ArtistFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the same "AuxPrefs" file that AlbumFragment uses, and this class keeps only the
        // "ArtistPos" key in it.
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
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        contentLoadingProgressBar = (ContentLoadingProgressBar)view.findViewById(R.id.progress);
        // Hidden immediately and never shown again in this class.
        contentLoadingProgressBar.hide();

        txttotal = (TextView) view.findViewById(R.id.txttotal);

        // The adapter is seeded with whatever artistList holds now; fresh data comes later through
        // onCursorEvent.
        artistsAdapter = new ArtistsAdapter(getActivity(), AuxEngine.artistList);

        recyclerView.setAdapter(artistsAdapter);

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);

        animation.setDuration(250);

        LayoutAnimationController animationController = new LayoutAnimationController(animation);

        // The slide-up animation runs on the children during the first layout pass.
        recyclerView.setLayoutAnimation(animationController);

        return view;

    }

    /**
     * Sticky delivery hands over an event posted before registration. MAIN mode keeps the adapter
     * swap on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCursorEvent(CursorArtists cursorEvents) {

        // Clearing the sticky copy means that re-registering after a stop does not replay the same
        // rebuild.
        EventBus.getDefault().removeStickyEvent(CursorArtists.class);

        if (cursorEvents != null) {

            // The whole adapter is replaced with one built over the current shared list.
            artistsAdapter = new ArtistsAdapter(getActivity(), AuxEngine.artistList);

            recyclerView.setAdapter(artistsAdapter);

        }

    }
    public static void setTotal(int total){
        // For example, setTotal(7) shows "Total: 7 Artists".
        txttotal.setText("Total: "+String.valueOf(total)+ " Artists");
    }

    /**
     * Uses apply(), so the write happens asynchronously and pausing does not block.
     */
    private void SaveSettings() {
        //Get the editor
        SharedPreferences.Editor editor = sharedPref.edit();
        //Set the values
        editor.putInt("ArtistPos", pos);
        //Commit values
        editor.apply();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Defaults to 0 when no position has been stored yet.
        recyclerView.getLayoutManager().scrollToPosition(sharedPref.getInt("ArtistPos",0));
    }
    @Override
    public void onPause() {
        super.onPause();
        SaveSettings();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The register/unregister pair keeps delivery limited to the started period.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

    }
    /**
     * Skipped while artistList is null. The filter always runs against the full list, so a shorter
     * query restores matches, and the list then scrolls to the first result.
     */
    public void ArtistSearch(String newText) {
        if (AuxEngine.artistList != null) {
            final List<Artist> filteredArtistList = filter(AuxEngine.artistList, newText);
            artistsAdapter.animateTo(filteredArtistList);
            recyclerView.scrollToPosition(0);
        }
    }
    /**
     * Preserves order, and an empty query keeps every artist. For example, the query "THE" becomes
     * "the", which matches "The Band" and also "Other Side".
     */
    private List<Artist> filter(List<Artist> models, String query) {
        query = query.toLowerCase();

        final List<Artist> filteredArtistList = new ArrayList<>();
        for (Artist model : models) {
            final String text = model.getArtist().toLowerCase();
            if (text.contains(query)) {
                filteredArtistList.add(model);
            }
        }
        return filteredArtistList;
    }

}
