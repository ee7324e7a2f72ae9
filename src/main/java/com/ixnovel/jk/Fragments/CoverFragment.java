/*
 * Hosts an OpenGL cover-flow view that shows album art for the list picked by AuxEngine's active
 * channel: channels 0 to 4 show tracks and channel 5 shows radio stations. Two local broadcasts
 * drive the view. "ListCovers" reloads the list and resets the selection, and "PlayerStatesEvents"
 * moves the selection to the engine's current index. The view's listener sends "CoverTotalEvent"
 * with the position of the top tile, and a tap on that tile starts playback. The lists are static,
 * so every instance shares them and they outlive fragment recreation.
 */
package com.ixnovel.jk.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnovel.jk.CoverFlow.Callbacks.DataChangedListener;
import com.ixnovel.jk.CoverFlow.Callbacks.ImageViewLoadingCallback;
import com.ixnovel.jk.CoverFlow.CoverFlowOpenGL;
import com.ixnovel.jk.CoverFlow.Worker.BitmapWorkerTask;
import com.ixnovel.jk.CursorLoader.media.EmptyTrack;
import com.ixnovel.jk.CursorLoader.media.RadioTrack;
import com.ixnovel.jk.CursorLoader.media.Track;
import com.ixnovel.jk.R;
import com.ixnovel.jk.services.AuxEngine;

import java.util.ArrayList;
import java.util.List;

public class CoverFragment extends Fragment {
    /**
     * Static, so it always refers to the label from the most recent onCreateView call.
     */
    public static TextView txtTotal;
    /**
     * Assigned in onCreateView; setupCovers, onPlayerStates and the pause/resume hooks all
     * dereference it, so they need the view to exist first.
     */
    public static CoverFlowOpenGL mCoverFlow;
    private BroadcastReceiver mMessageReceiver;
    /**
     * A single intent is reused for every CoverTotalEvent broadcast, and each send overwrites its
     * "Total" extra.
     */
    private Intent intent;
    private IntentFilter intentFilter;
    /**
     * Entries for channels 0 to 4. setupCovers replaces this list with a copy of the engine's list
     * instead of pointing at it, so later engine changes only show up after the next reload.
     */
    private static List<Track> mList = new ArrayList<>();
    /**
     * Entries for channel 5, handled the same way as mList but copied from the engine's radio
     * list.
     */
    private static List<RadioTrack> mListRadio = new ArrayList<>();

    public CoverFragment()
    {

        // Built in the constructor but only registered between onStart and onStop, so broadcasts
        // reach it only while the fragment is started.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    switch (intent.getAction()) {
                        case "ListCovers":
                            setupCovers();
                            break;
                        case "PlayerStatesEvents":
                            onPlayerStates();
                            break;
                    }
                }
            }
        };
    }

    /**
     * Plain factory that takes no arguments; all state comes from AuxEngine and the static lists.
     */
    public static CoverFragment newInstance() {
        return new CoverFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter lists exactly the two actions the receiver's switch handles.
        intentFilter = new IntentFilter("ListCovers");
        intentFilter.addAction("PlayerStatesEvents");
        intent = new Intent();
        intent.setAction("CoverTotalEvent");

        // Seeds each list with one placeholder, so the first setImagesList call gets a count of at
        // least one and setupCovers' non-empty checks pass.
        if (mList.size() <= 0) {
            mList.add(new EmptyTrack());
        }
        if (mListRadio.size() <= 0) {
            mListRadio.add(new RadioTrack("No Title", "No Artist"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_covers, container, false);
        txtTotal = (TextView) view.findViewById(R.id.txttotal);
        mCoverFlow = (CoverFlowOpenGL) view.findViewById(R.id.coverFlow);
        // Sets the tile count from the current list, which is later rebuilt by setupCovers.
        mCoverFlow.setImagesList(mList.size());
        // channel 5 shows radio stations, all other channels show tracks
        mCoverFlow.setCoverFlowListener(new CoverFlowOpenGL.CoverFlowListener() {

            @Override
            public void getImage(CoverFlowOpenGL.CoverFlowRecord record, int index, DataChangedListener listener) {
                // Index is read from mListRadio or mList depending on the channel, so the count
                // last passed to setImagesList must come from the same list. setupCovers keeps the
                // two in step.
                if (AuxEngine.activeChan == 5) {
                    BitmapWorkerTask.loadBitmap(getContext(),
                            mListRadio.get(index).getAlbumArtUri(),
                            new ImageViewLoadingCallback(record, index, listener));
                } else {
                    BitmapWorkerTask.loadBitmap(getContext(),
                            mList.get(index).getAlbumArtUri(),
                            new ImageViewLoadingCallback(record, index, listener));
                }
            }

            @Override
            public void tileOnTop(CoverFlowOpenGL view, int position) {
                // Broadcasts the position of the top tile as the "Total" extra. For example,
                // scrolling so tile 3 is on top sends Total=3.
                if (AuxEngine.activeChan == 5) {
                    if (position >= 0 && position <= mListRadio.size()) {
                        intent.putExtra("Total", position);
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }
                } else {
                    if (position >= 0 && position <= mList.size()) {
                        intent.putExtra("Total", position);
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void topTileClicked(CoverFlowOpenGL view, int position) {
                // A tap on the top tile goes to onClickpos, which loads and plays that entry
                // through the engine.
                if (AuxEngine.activeChan == 5) {
                    if (position >= 0 && position <= mListRadio.size()) {
                        CoverFragment.onClickpos(position);
                    }
                } else {
                    if (position >= 0 && position <= mList.size()) {
                        CoverFragment.onClickpos(position);
                    }
                }
            }
        });
        // Runs once here so the tiles and the selection match the engine's state as soon as the
        // view is built.
        setupCovers();
        return view;
    }

    /**
     * For the active channel, copies the engine's queue, sets the tile count and selects the
     * engine's saved index. If the queue is null or empty, it puts in one placeholder and selects
     * 0. For example, channel 2 with an Albumqueue of 12 tracks and AlbumsIndex 4 gives 12 tiles
     * with tile 4 selected. A channel outside 0 to 5 leaves the lists and the selection unchanged.
     */
    private void setupCovers() {
        switch (AuxEngine.activeChan) {
            case 0:
                // Every branch below leaves the list with at least one entry, and onCreate seeded
                // it, so this check holds on each reload.
                if (mList.size() != 0) {
                    if (AuxEngine.trackList != null && AuxEngine.trackList.size() > 0) {
                        mList = new ArrayList<>(AuxEngine.trackList);
                        mCoverFlow.setImagesList(mList.size());
                        mCoverFlow.setSelection(AuxEngine.SongsIndex);
                    } else {
                        mList = new ArrayList<>();
                        mList.add(new EmptyTrack());
                        mCoverFlow.setImagesList(mList.size());
                        mCoverFlow.setSelection(0);
                    }
                }
                break;
            case 1:
                if (mList.size() != 0) {
                    if (AuxEngine.Artistqueue != null && AuxEngine.Artistqueue.size() > 0) {
                        mList = new ArrayList<>(AuxEngine.Artistqueue);
                        mCoverFlow.setImagesList(mList.size());
                        mCoverFlow.setSelection(AuxEngine.ArtistsIndex);
                    } else {
                        mList = new ArrayList<>();
                        mList.add(new EmptyTrack());
                        mCoverFlow.setImagesList(mList.size());
                        mCoverFlow.setSelection(0);
                    }
                }
                break;
            case 2:
                if (mList.size() != 0) {
                    if (AuxEngine.Albumqueue != null && AuxEngine.Albumqueue.size() > 0) {
                        mList = new ArrayList<>(AuxEngine.Albumqueue);
                        mCoverFlow.setImagesList(mList.size());
                        mCoverFlow.setSelection(AuxEngine.AlbumsIndex);
                    } else {
                        mList = new ArrayList<>();
                        mList.add(new EmptyTrack());
                        mCoverFlow.setImagesList(mList.size());
                        mCoverFlow.setSelection(0);
                    }
                }
                break;
            case 3:
                if (mList.size() != 0) {
                    if (AuxEngine.Playlistqueue != null && AuxEngine.Playlistqueue.size() > 0) {
                        mList = new ArrayList<>(AuxEngine.Playlistqueue);
                        mCoverFlow.setImagesList(mList.size());
                        mCoverFlow.setSelection(AuxEngine.PlaylistIndex);
                    } else {
                        mList = new ArrayList<>();
                        mList.add(new EmptyTrack());
                        mCoverFlow.setImagesList(mList.size());
                        mCoverFlow.setSelection(0);
                    }
                }
                break;
            case 4:
                if (mList.size() != 0) {
                    if (AuxEngine.Genrequeue != null && AuxEngine.Genrequeue.size() > 0) {
                        mList = new ArrayList<>(AuxEngine.Genrequeue);
                        mCoverFlow.setImagesList(mList.size());
                        mCoverFlow.setSelection(AuxEngine.GenreIndex);
                    } else {
                        mList = new ArrayList<>();
                        mList.add(new EmptyTrack());
                        mCoverFlow.setImagesList(mList.size());
                        mCoverFlow.setSelection(0);
                    }
                }
                break;
            case 5:
                if (mListRadio.size() != 0) {
                    if (AuxEngine.UrlStrings != null && AuxEngine.UrlStrings.size() > 0) {
                        // Radio entries are RadioTrack objects; in the empty case a titled
                        // placeholder takes their place, as it does in onCreate.
                        mListRadio = new ArrayList<>(AuxEngine.UrlStrings);
                        mCoverFlow.setImagesList(mListRadio.size());
                        mCoverFlow.setSelection(AuxEngine.RadioIndex);
                    } else {
                        mListRadio = new ArrayList<>();
                        mListRadio.add(new RadioTrack("No Title", "No Artist"));
                        mCoverFlow.setImagesList(mListRadio.size());
                        mCoverFlow.setSelection(0);
                    }
                }
                break;
        }
        // The cover flow is resumed here after every reload, as well as from the fragment's onResume.
        mCoverFlow.onResume();
    }

    /**
     * Static so the cover-flow listener can call it. It passes the position to the active
     * channel's engine loader and then calls Play. Play runs for every channel value, even one
     * outside 0 to 5 where nothing is loaded.
     */
    public static void onClickpos(int position) {
        switch (AuxEngine.activeChan) {
            case 0:
                AuxEngine.LoadSongs(position);
                break;
            case 1:
                AuxEngine.LoadArtistTracks(position);
                break;
            case 2:
                AuxEngine.LoadAlbumTracks(position);
                break;
            case 3:
                AuxEngine.LoadPlaylistTracks(position);
                break;
            case 4:
                AuxEngine.LoadGenreTracks(position);
                break;
            case 5:
                // Channel 5 loads a radio station by position instead of a track list.
                AuxEngine.LoadRadio(position);
                break;

        }
        AuxEngine.Play();
    }

    /**
     * Moves only the selection and leaves the tile count alone, so the engine's index has to fit
     * the list loaded by the last setupCovers call.
     */
    public void onPlayerStates() {
        switch (AuxEngine.activeChan) {
            case 0:
                mCoverFlow.setSelection(AuxEngine.SongsIndex);
                break;
            case 1:
                mCoverFlow.setSelection(AuxEngine.ArtistsIndex);
                break;
            case 2:
                mCoverFlow.setSelection(AuxEngine.AlbumsIndex);
                break;
            case 3:
                mCoverFlow.setSelection(AuxEngine.PlaylistIndex);
                break;
            case 4:
                mCoverFlow.setSelection(AuxEngine.GenreIndex);
                break;
            case 5:
                mCoverFlow.setSelection(AuxEngine.RadioIndex);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the GL view together with the fragment so it does not keep rendering while
        // hidden.
        mCoverFlow.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the view here as well as after each reload in setupCovers.
        mCoverFlow.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on the local broadcast manager, so only broadcasts sent inside this app reach
        // the receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistered in onStop, which pairs with onStart, so a stopped fragment does not touch
        // mCoverFlow.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }
}
