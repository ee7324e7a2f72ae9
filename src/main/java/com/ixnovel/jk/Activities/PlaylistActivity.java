/*
 * Shows one playlist's tracks under a collapsing toolbar, with a backdrop image, a title filter
 * and a button that plays the playlist. Nothing loads until a sticky A2AEvents arrives after
 * onStart registers with the event bus. Its handler stores the playlist id, starts the cursor
 * loader and fetches the backdrop URI. Each finished cursor is turned into Track objects on a
 * background task, which publishes them as AuxEngine.Playlistqueue and builds the adapter. Search
 * filters that shared queue, and the static txttotal lets other code update the count line through
 * setTotal.
 */
package com.ixnovel.jk.Activities;

import android.animation.ObjectAnimator;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovel.jk.Adapters.PlaylistActivityAdapter;
import com.ixnovel.jk.App.App;
import com.ixnovel.jk.CursorLoader.MediaCursorLoader;
import com.ixnovel.jk.CursorLoader.media.Playlist;
import com.ixnovel.jk.CursorLoader.media.Track;
import com.ixnovel.jk.Decorations.DividerItemDecoration;
import com.ixnovel.jk.EventsBus.A2AEvents;
import com.ixnovel.jk.EventsBus.RequestsEvents;
import com.ixnovel.jk.R;
import com.ixnovel.jk.services.AuxEngine;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class PlaylistActivity extends AppCompatActivity implements  android.support.v7.widget.SearchView.OnQueryTextListener,
        LoaderManager.LoaderCallbacks<Cursor>{


    /**
     * Static so setTotal can be called without an instance. It holds the view from the most recent
     * onCreate until that screen is destroyed.
     */
    static TextView txttotal;
    private TextView txttime;

    //Player Controls
    ImageButton imgplay;
    ImageView imgcover,imageView;
    TextView txttitle,txtGenre;
    /**
     * Set by the sticky event and handed to the adapter. The loader starts only after it is
     * assigned, so it is in place before tracks arrive.
     */
    Playlist playlist;

    private RecyclerView recyclerView;
    private PlaylistActivityAdapter playlistActivityAdapter;
    /**
     * The conversion task in flight, kept so that a newer cursor or a loader reset can cancel it.
     */
    LoadPlaylistTracks loadPlaylistTracks;
    /**
     * Read by onCreateLoader, so it must be assigned before initLoader runs.
     */
    long playlistId;//for playlist database _id


    CollapsingToolbarLayout collapsingToolbar;
    public static final int PlaylistLoaderId = 12;

    Handler timerHandler;
    Runnable timerRunnable;

    Boolean playPressed=false;
    Boolean PlayPause=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        assert toolbar != null;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        AppBarLayout appbar = (AppBarLayout)findViewById(R.id.appbar);
        float heightPx = getResources().getDisplayMetrics().heightPixels;
        float widthPx = getResources().getDisplayMetrics().widthPixels;
        assert appbar != null;
        //App Appbar Params
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();
        // Square header in portrait, half the screen otherwise: 1080x1920 portrait gives 1080 px,
        // and 1920x1080 landscape gives 1080/2 = 540 px. Equal sides take the half-height branch.
        if(heightPx>widthPx) lp.height = (int) widthPx; else lp.height = (int) (heightPx / 2); // int pixel value

        txttotal = (TextView)findViewById(R.id.txttotal);
        imageView = (ImageView) findViewById(R.id.backdrop);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerbase);
        VerticalRecyclerViewFastScroller fastScroller = (VerticalRecyclerViewFastScroller) findViewById(R.id.fast_scroller);
        assert fastScroller != null;
        fastScroller.setRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext()));

        assert fab != null;
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both are static engine calls with start index 0, so the button does not need the
                // adapter or the loaded list.
                AuxEngine.LoadPlaylistTracks(0);
                AuxEngine.Play();
            }
        });

    }

    /**
     * Sticky, so the last posted A2AEvents is delivered as soon as onStart registers, even if it
     * was posted before this screen existed. It is delivered again on later registrations while
     * the event stays stored.
     */
    @Subscribe(sticky = true)
    public void onA2AEvents(A2AEvents a2AEvents){

            playlist = a2AEvents.playlist;
            // A null playlist leaves the screen empty: no loader, no backdrop and no title.
            if (playlist != null) {
                playlistId = playlist.getId();
                // The engine keeps the id as text, so id 7 becomes "7".
                AuxEngine.PlaylistName = String.valueOf(playlist.getId());
                collapsingToolbar.setTitle(playlist.getName());
                // initLoader reuses a loader already created under this id instead of starting a
                // new one. playlistId is set first because onCreateLoader reads it.
                getSupportLoaderManager().initLoader(PlaylistLoaderId, null, PlaylistActivity.this);
                // Runs on every delivery of the event, so each onStart fetches the backdrop again.
                new LoadUris().execute(playlist);
            }


    }

    /**
     * Example: 12 shows "Total: 12 Tracks". Does nothing while txttotal is not set.
     */
    public static void setTotal(int total){
        if(txttotal!=null){
            txttotal.setText("Total: "+String.valueOf(total)+" Tracks");
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The query is built from the engine's folder list and the id stored by the event handler.
        return MediaCursorLoader.getInstance(getBaseContext()).loadPlaylistTracks(AuxEngine.folders,playlistId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // A newer cursor replaces any conversion still running. cancel(true) makes the isCancelled
        // check end the loop at the next row, and AsyncTask calls onCancelled instead of
        // onPostExecute, so the stale list never reaches the adapter.
        if(loadPlaylistTracks!=null){loadPlaylistTracks.cancel(true);}
        loadPlaylistTracks = new LoadPlaylistTracks();
        loadPlaylistTracks.execute(data);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // After a reset the cursor must no longer be used, so a conversion still reading it is
        // cancelled.
        if(loadPlaylistTracks!=null){loadPlaylistTracks.cancel(true);}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
               // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_artist, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        android.support.v7.widget.SearchView searchView = (android.support.v7.widget.SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both menu actions only show a toast naming the action.
        if (id == R.id.menu_delete) {
            Toast.makeText(getBaseContext(), "delete", Toast.LENGTH_LONG).show();
            return true;
        } else if (id == R.id.menu_share) {
            Toast.makeText(getBaseContext(), "share", Toast.LENGTH_LONG).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to SearchView's default handling, because filtering
        // already happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The adapter stays null until this screen has loaded its tracks, so typing before that
        // changes nothing.
        if(AuxEngine.Playlistqueue!=null && playlistActivityAdapter!=null){
            // Filters the full shared queue on each change rather than the previous result, so
            // deleting characters widens the list again.
            final List<Track> filteredModelList = filter( AuxEngine.Playlistqueue, newText);
            playlistActivityAdapter.animateTo(filteredModelList);
            // Jumps back to the top so the first match is visible after the list shrinks.
            recyclerView.scrollToPosition(0);
        }
        return true;

    }

    /**
     * Case-insensitive substring match on titles that keeps queue order: query "lo" keeps "Hello"
     * and "Lotus" but drops "Rain". An empty query keeps every track.
     */
    private List<Track> filter(List<Track> models, String query) {
        query = query.toLowerCase();
        final List<Track> filteredModelList = new ArrayList<>();
        for (Track model : models) {
            final String text = model.getTitle().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);

            }
        }
        return filteredModelList;
    }


    @Override
    protected void onPause() {
        super.onPause();

    }



    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume, including returns from other screens.
        EventBus.getDefault().post(new RequestsEvents("Open"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Published for other code while the screen exists and cleared again in onDestroy.
        App.playlist = PlaylistActivity.this;
        // Registering here is what delivers the sticky playlist event.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // No events reach this screen while it is stopped, so a playlist posted then arrives on
        // the next onStart.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.playlist = null;
        // Ends the playlist query with the screen so no further cursors are delivered.
        getSupportLoaderManager().destroyLoader(PlaylistLoaderId);
        if(txttotal==findViewById(R.id.txttotal)){txttotal=null;}
    }

    // Fades the backdrop image in
    ViewPropertyAnimation.Animator animationObject = new ViewPropertyAnimation.Animator() {
        @Override
        public void animate(View view) {
            // Starts fully transparent so the image does not flash before the 1200 ms fade begins.
            view.setAlpha(0f);
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            fadeAnim.setDuration(1200);
            fadeAnim.start();
        }
    };

    /**
     * Picks the first non-null image URI of the playlist off the main thread and shows it as the
     * backdrop.
     */
    public class LoadUris extends AsyncTask<Playlist,Void,String>{
        @Override
        protected String doInBackground(Playlist... params) {

            for (Uri uri:params[0].getImages()){
                if(uri!=null) {
                    return uri.toString();
                }
            }
            // Returned when the playlist has no images or only null ones.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread. The placeholder drawable is shown if loading the string
            // fails.
            Glide.with(getBaseContext())
                    .load(s)
                    .centerCrop()
                    .animate(animationObject)
                    .error(R.drawable.placeholder)
                    .into(imageView);

        }
    }


    /**
     * Converts the loader's cursor into Track objects in the background, then installs them as
     * both the engine's queue and this list's data.
     */
    public class LoadPlaylistTracks extends AsyncTask<Cursor,Void,List<Track>> {
        @Override
        protected List<Track> doInBackground(Cursor... params) {
            List<Track> playlistTracks = new ArrayList<>();
            int itemposition = 0;
            // A null or empty cursor yields an empty list, which is still published and shown.
            if (params[0] != null && params[0].getCount() > 0) {
                params[0].moveToFirst();
                do {
                    // Checked once per row so that a cancel takes effect mid-cursor.
                    if(isCancelled()){break;}
                    // itemposition is the 0-based index in this list, separate from the PLAY_ORDER
                    // column: three rows get 0, 1 and 2 whatever their play order.
                    Track t = new Track(itemposition,
                            params[0].getLong(params[0].getColumnIndex(BaseColumns._ID)),
                            params[0].getInt(params[0].getColumnIndex(MediaStore.Audio.Media.TRACK)),
                            params[0].getString(params[0].getColumnIndex(MediaStore.Audio.Media.TITLE)),
                            params[0].getInt(params[0].getColumnIndex(MediaStore.Audio.Media.DURATION)),
                            params[0].getString(params[0].getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                            params[0].getInt(params[0].getColumnIndex(MediaStore.Audio.Media.ARTIST_ID)),
                            params[0].getString(params[0].getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                            params[0].getInt(params[0].getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)),
                            params[0].getString(params[0].getColumnIndex(MediaStore.Audio.Media.COMPOSER)),
                            params[0].getInt(params[0].getColumnIndex(MediaStore.Audio.Media.YEAR)),
                            params[0].getString(params[0].getColumnIndex(MediaStore.Audio.Media.DATA)),
                            params[0].getInt(params[0].getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER)));
                    playlistTracks.add(t);
                    itemposition++;
                } while (params[0].moveToNext());
            }
            return playlistTracks;
        }

        @Override
        protected void onPostExecute(List<Track> tracks) {
            super.onPostExecute(tracks);

            // Published before the adapter is built because the search filter reads this queue,
            // not the adapter.
            AuxEngine.Playlistqueue = tracks;//Set Playlist queue to global queue

            // Each load builds a new adapter that replaces the previous one.
            playlistActivityAdapter = new PlaylistActivityAdapter(PlaylistActivity.this,tracks,playlist);
            recyclerView.setAdapter(playlistActivityAdapter);

        }
    }

}
