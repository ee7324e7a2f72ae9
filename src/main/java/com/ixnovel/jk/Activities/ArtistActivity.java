/*
 * Shows one artist's tracks, driven by the same event, loader and task steps as the album screen.
 * A sticky A2AEvents carrying an artist sets the backdrop image and title and starts a cursor
 * Loader for that artist. LoadArtistSongs turns the delivered Cursor into Track objects on a
 * background thread, publishes them as AuxEngine.Artistqueue and binds them to an
 * ArtistDetailAdapter. Search text filters that queue by title, and the floating button asks
 * AuxEngine to load artist tracks and play. Registration on EventBus lasts from onStart to onStop,
 * so the event arrives after onCreate has found its views.
 */
package com.ixnovel.jk.Activities;

import android.database.Cursor;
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

import com.ixnovel.jk.Adapters.ArtistDetailAdapter;
import com.ixnovel.jk.App.App;
import com.ixnovel.jk.CursorLoader.MediaCursorLoader;
import com.ixnovel.jk.CursorLoader.media.Artist;
import com.ixnovel.jk.CursorLoader.media.Track;
import com.ixnovel.jk.Decorations.DividerItemDecoration;
import com.ixnovel.jk.EventsBus.A2AEvents;
import com.ixnovel.jk.EventsBus.RequestsEvents;
import com.ixnovel.jk.R;
import com.ixnovel.jk.services.AuxEngine;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class ArtistActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Filled from the event before initLoader runs, because onCreateLoader builds its query from
     * it.
     */
    String ArtistName;
    CollapsingToolbarLayout collapsingToolbar;
    ImageButton imgplay;
    TextView txttime;
    TextView txttitle;
    TextView txtartist;
    ImageView imgcover;
    /**
     * The field is static, so setTotal writes to the view of the most recently created instance.
     * It is null until onCreate runs and again once that instance is destroyed.
     */
    static TextView txttotal;
    private RecyclerView recyclerView;
    ImageView imagebackdrop;
    /**
     * Stays null until a track list is bound; onQueryTextChange skips filtering until then.
     */
    private ArtistDetailAdapter artistDetailAdapter;
    /**
     * Id of this activity's loader, used to start it in onA2AEvents and to destroy it in
     * onDestroy.
     */
    public static final int ArtistLoaderId =10;
    /**
     * The latest cursor-reading task, kept so a newer cursor or a loader reset can cancel it.
     */
    LoadArtistSongs loadArtistSongs;
    Handler timerHandler ;
    Runnable  timerRunnable;
    Boolean playPressed = false;

    Boolean PlayPause = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Java assertions are normally disabled on Android, so a null toolbar, app bar, scroller
        // or button is not caught here.
        assert toolbar != null;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow behaves like the back button.
                onBackPressed();
            }
        });



        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        AppBarLayout appbar = (AppBarLayout)findViewById(R.id.appbar);
        // Pixel dimensions of the display, compared to pick the header height.
        float heightPx = getResources().getDisplayMetrics().heightPixels;
        float widthPx = getResources().getDisplayMetrics().widthPixels;

        assert appbar != null;
        // The app bar's parent is a CoordinatorLayout; its height is changed on the existing
        // params during onCreate, before the first layout.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();
        if(heightPx> widthPx){
            // Portrait gives a square header as tall as the screen is wide: 720x1280 gives 720 px.
            lp.height = (int) widthPx;
        }else{

            // Landscape, or equal sides, gives half the height. The cast applies first, so a 1081
            // px height gives 540.
            lp.height = (int)heightPx/2;
        }



        txttotal = (TextView)findViewById(R.id.txttotal);
        imagebackdrop = (ImageView)findViewById(R.id.backdrop);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerbase);

        VerticalRecyclerViewFastScroller fastScroller = (VerticalRecyclerViewFastScroller) findViewById(R.id.fast_scroller);
        // Connect the recycler to the scroller (to let the scroller scroll the list)
        assert fastScroller != null;
        fastScroller.setRecyclerView(recyclerView);

        // Connect the scroller to the recycler (to let the recycler scroll the scroller's handle)
        recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());


        // Vertical list with a divider between rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext()));



        assert fab != null;
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gives index 0 to AuxEngine's artist loader, then starts playback.
                AuxEngine.LoadArtistTracks(0);
                AuxEngine.Play();

            }
        });


    }
    /**
     * Sticky, so the last A2AEvents is replayed when onStart registers, on that main thread under
     * the default mode. Events whose artist is null change nothing.
     */
    @Subscribe(sticky = true)
    public void onA2AEvents(A2AEvents _event){
        Artist artist = _event.artist;
        if(artist != null){

            ArtistName = artist.getArtist();
            AuxEngine.ArtistName = ArtistName;

            // Loads the artist image into the backdrop scaled to fit, falling back to the
            // placeholder drawable if loading fails.
            Glide.with(getBaseContext())
                    .load(artist.getImageUri())
                    .error(com.ixnovel.jk.R.drawable.placeholder)
                    .fitCenter()
                    .into(imagebackdrop);


            collapsingToolbar.setTitle(artist.getArtist());
            // If a loader with this id already exists, initLoader keeps it and onCreateLoader is
            // not called again.
            getSupportLoaderManager().initLoader(ArtistLoaderId,null, this);



        }
    }
    /**
     * Static so callers with no activity reference can set the count; skipped while the view is
     * null. An amount of 3 shows "Total: 3 Tracks".
     */
    public static void setTotal(int amount){

        if (txttotal != null) txttotal.setText("Total: " + String.valueOf(amount)+ " Tracks");
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Builds the query for ArtistName's tracks within AuxEngine.folders; runs only when
        // initLoader has no loader under ArtistLoaderId.
        return MediaCursorLoader.getInstance(getBaseContext()).loadArtistTracks(AuxEngine.folders,ArtistName);
    }

    /**
     * Reads the Loader's Cursor into a track list on a background task, cancelling any earlier one.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Cancelling sets the flag the background loop tests on each row, so the old task stops
        // and its onPostExecute does not run, leaving only the new task to bind a list.
        if (loadArtistSongs != null) {
            loadArtistSongs.cancel(true);
        }
        loadArtistSongs = new LoadArtistSongs();
        loadArtistSongs.execute(data);
    }

    /**
     * Builds the artist's track list from a cursor and shows it in the list view.
     */
    public class LoadArtistSongs extends AsyncTask<Cursor, Void, List<Track>> {

        @Override
        protected List<Track> doInBackground(Cursor... cursors) {

            List<Track> tracks = new ArrayList<>();

            // Running index handed to each Track as its first argument, counting 0, 1, 2 in cursor
            // order.
            int i=0;
            // With a null or empty cursor the list stays empty and is still bound, so the list
            // shows no rows.
            if (cursors[0] != null && cursors[0].getCount() > 0) {
                // Positions on the first row for the do-while, which reads a row before
                // moveToNext; moveToNext returns false past the end and stops the loop.
                cursors[0].moveToFirst();
                do {
                    // Return the tracks read so far if the task is cancelled.
                    if (isCancelled()) return tracks;

                    // Columns are found by name on every row, so projection order does not matter.
                    Track track = new Track(
                            i,
                            cursors[0].getLong(cursors[0].getColumnIndex(BaseColumns._ID)),
                            cursors[0].getInt(cursors[0].getColumnIndex(MediaStore.Audio.AudioColumns.TRACK)),
                            cursors[0].getString(cursors[0].getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)),

                            cursors[0].getInt(cursors[0].getColumnIndex(MediaStore.Audio.AudioColumns.DURATION)),
                            cursors[0].getString(cursors[0].getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)),
                            cursors[0].getInt(cursors[0].getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID)),
                            cursors[0].getString(cursors[0].getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM)),
                            cursors[0].getInt(cursors[0].getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID)),
                            cursors[0].getString(cursors[0].getColumnIndex(MediaStore.Audio.AudioColumns.COMPOSER)),
                            cursors[0].getInt(cursors[0].getColumnIndex(MediaStore.Audio.AudioColumns.YEAR)),
                            cursors[0].getString(cursors[0].getColumnIndex(MediaStore.Audio.AudioColumns.DATA))// file path
                    );
                    tracks.add(track);
                    i++;
                } while (cursors[0].moveToNext());
            }
            return tracks;
        }

        @Override
        protected void onPostExecute(List<Track> tracks) {
            super.onPostExecute(tracks);
            // On the main thread the list replaces AuxEngine.Artistqueue, the same list
            // onQueryTextChange filters and the adapter displays.
            AuxEngine.Artistqueue = tracks;
            artistDetailAdapter = new ArtistDetailAdapter(ArtistActivity.this,AuxEngine.Artistqueue);
            recyclerView.setAdapter(artistDetailAdapter);
        }
    }




    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The cursor is being released by the loader, so a task still reading it is cancelled.
        if (loadArtistSongs != null) {
            loadArtistSongs.cancel(true);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // While unregistered, normal events are lost; the sticky one is delivered again at the
        // next onStart.
        EventBus.getDefault().unregister(this);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Makes this instance reachable through App.artist until onDestroy sets it back to null.
        App.artist = this;
        // Registration triggers the sticky replay into onA2AEvents.
        EventBus.getDefault().register(this);


    }
    @Override
    protected void onResume() {
        super.onResume();
        // Posts a RequestsEvents with the text "Open" on every return to the foreground.
        EventBus.getDefault().post(new RequestsEvents("Open"));

    }
    @Override
    protected void onPause() {
        super.onPause();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.artist = null;
        // Nulls the shared view only when it is this instance's own, so a newer activity keeps its
        // counter when an older one is destroyed.
        if (txttotal == findViewById(R.id.txttotal)) txttotal = null;
        getSupportLoaderManager().destroyLoader(ArtistLoaderId);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.ixnovel.jk.R.menu.menu_artist, menu);

        MenuItem item = menu.findItem(com.ixnovel.jk.R.id.menu_search);
        // The action view of the search item is a SearchView wired to this activity's query
        // callbacks.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Delete and share just show a toast and return true; any other item goes to the
        // superclass.
        if (id == com.ixnovel.jk.R.id.menu_delete) {

            //Handle the delete action
            Toast.makeText(getBaseContext(),"delete",Toast.LENGTH_LONG).show();
        }else if(id == com.ixnovel.jk.R.id.menu_share){

            //Handle the Share action
            Toast.makeText(getBaseContext(),"share",Toast.LENGTH_LONG).show();
        }else {


            return super.onOptionsItemSelected(item);
        }
        return true;
    }
    @Override
    public boolean onQueryTextSubmit(String query) {

        // False lets the SearchView handle submit itself; the list is filtered on each text change
        // instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        List<Track> filteredModeList;
        // The adapter only exists once this activity's tracks have loaded.
        if(AuxEngine.Artistqueue != null && artistDetailAdapter != null){
            // Filters from the full AuxEngine.Artistqueue each time, so a shorter query brings
            // back tracks an earlier one hid.
            filteredModeList = filter(AuxEngine.Artistqueue, newText);
            artistDetailAdapter.animateTo(filteredModeList);
            // Returns to the top so the first match shows.
            recyclerView.scrollToPosition(0);
        }

        return true;
    }
    /**
     * Keeps tracks whose lowercased title contains the lowercased query, in their original order.
     * The query "SUN" keeps "Sunday" and "Sunset" but not "Rain"; an empty query keeps all.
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
}
