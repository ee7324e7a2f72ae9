/*
 * Lists the tracks of one genre. A sticky A2AEvents supplies the genre, which sets genreId and
 * starts a loader whose cursor comes from MediaCursorLoader. LoadGenreTracks turns the cursor rows
 * into Track objects off the main thread, stores them in AuxEngine.Genrequeue and shows them
 * through GenreAdapter. LoadUris then finds the first album-art URI, which Glide loads into the
 * header with a fade-in. The search box filters Genrequeue by title; the activity listens on
 * EventBus from onStart to onStop and exposes itself through App.genre and the static txttotal.
 */
package com.ixnovel.jk.Activities;

import android.animation.ObjectAnimator;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

import com.ixnovel.jk.Adapters.GenreAdapter;
import com.ixnovel.jk.App.App;
import com.ixnovel.jk.CursorLoader.MediaCursorLoader;
import com.ixnovel.jk.CursorLoader.media.Genre;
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

public class GenreActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The id under which the support LoaderManager keeps the genre-track loader.
     */
    public static final int GenreLoaderId = 13;
    private LoadGenreTracks loadGenreTracks;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageButton imgplay;
    private TextView txttitle;
    private TextView txtGenre;
    private Handler timerHandler;
    private Runnable timerRunnable;
    private TextView txttime;
    private ImageView imgcover;
    private long genreId;
    private ImageView imageView;
    private RecyclerView recyclerView;
    private GenreAdapter genreAdapter;
    /**
     * Static so that the static setTotal can reach it without an instance; it holds the TextView
     * of the most recently created GenreActivity.
     */
    static TextView txttotal;
    private Boolean playPressed = false;
    private Boolean PlayPause = false;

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
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }
        );
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appbar);
        float heightPx = getResources().getDisplayMetrics().heightPixels;
        float widthPx = getResources().getDisplayMetrics().widthPixels;
        assert appbar != null;
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();
        // In portrait the app bar is as tall as the screen is wide, making a square header, and in
        // landscape it gets half the height. For example, 1080x1920 gives 1080 and 1920x1080 gives
        // 540.
        if (heightPx > widthPx) {
            lp.height = (int) widthPx;
        } else {
            // The cast applies before the division, so the division is on integers: 1081 pixels
            // gives 540.
            lp.height = (int) heightPx / 2;
        }
        txttotal = (TextView) findViewById(R.id.txttotal);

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
                AuxEngine.LoadGenreTracks(0);
                AuxEngine.Play();
            }
        });
    }

    /**
     * Being sticky, the event is delivered when this activity registers in onStart, even if it was
     * posted before the activity existed; an event with a null genre is ignored.
     */
    @Subscribe(sticky = true)
    public void onA2AEvents(A2AEvents a2AEvents) {
        Genre genre = a2AEvents.genre;
        if (genre != null) {
            genreId = genre.getId();
            // Stores the genre id as a string, not the genre name.
            AuxEngine.GenreName = String.valueOf(genre.getId());
            collapsingToolbar.setTitle(genre.getName());
            // genreId must be set before this call, because onCreateLoader reads it; initLoader
            // calls onCreateLoader only when no loader yet exists for GenreLoaderId.
            getSupportLoaderManager().initLoader(GenreLoaderId, null, this);
        }
    }

    /**
     * Writes to the static txttotal taken from the most recently created instance. It does nothing
     * while no GenreActivity holds it.
     */
    public static void setTotal(int total) {
        if (txttotal != null) {
            txttotal.setText("Total: " + String.valueOf(total) + " Tracks");
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return MediaCursorLoader.getInstance(getBaseContext()).loadGenreTracks(AuxEngine.folders, genreId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Cancelling the previous conversion keeps its onPostExecute from running, so only the
        // newest cursor fills the list.
        if (loadGenreTracks != null) {
            loadGenreTracks.cancel(true);
        }
        loadGenreTracks = new LoadGenreTracks();
        loadGenreTracks.execute(data);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loadGenreTracks != null) {
            loadGenreTracks.cancel(true);
        }
    }

    public class LoadGenreTracks extends AsyncTask<Cursor, Void, List<Track>> {

        @Override
        protected List<Track> doInBackground(Cursor... params) {
            // index records each track's position in the list and becomes the first argument of
            // Track, starting from 0.
            int index = 0;
            List<Track> tracks = new ArrayList<>();
            // A null cursor or one with no rows gives an empty list, never null.
            if (params[0] != null) {
                if (params[0].getCount() > 0) {
                    // moveToFirst positions the cursor on row one before the do-while reads it,
                    // and the loop ends when moveToNext returns false.
                    params[0].moveToFirst();
                    do {
                        Track track = new Track(index, params[0].getLong(params[0].getColumnIndex("_id")), params[0].getInt(params[0].getColumnIndex("track")), params[0].getString(params[0].getColumnIndex("title")), params[0].getInt(params[0].getColumnIndex("duration")), params[0].getString(params[0].getColumnIndex("artist")), params[0].getInt(params[0].getColumnIndex("artist_id")), params[0].getString(params[0].getColumnIndex("album")), params[0].getInt(params[0].getColumnIndex("album_id")), params[0].getString(params[0].getColumnIndex("composer")), params[0].getInt(params[0].getColumnIndex("year")), params[0].getString(params[0].getColumnIndex("_data")));
                        tracks.add(track);
                        index++;
                    } while (params[0].moveToNext());
                }
            }
            return tracks;
        }

        @Override
        protected void onPostExecute(List<Track> list) {
            super.onPostExecute(list);
            // Genrequeue is a shared static; LoadUris and onQueryTextChange both read it, not this
            // list.
            AuxEngine.Genrequeue = list;
            genreAdapter = new GenreAdapter(GenreActivity.this, list);
            recyclerView.setAdapter(genreAdapter);
            if (list != null) {
                if (list.size() > 0) {
                    new LoadUris().execute("");
                }
            }
        }
    }

    public class LoadUris extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String uriString = "";

            // Only the first non-null album-art URI is used, so the header shows the cover of the
            // earliest track that has one; if none has one, uriString keeps its initial value.
            for (Track track : AuxEngine.Genrequeue) {
                if (track != null) {
                    Uri uri = track.getAlbumArtUri();
                    if (uri != null) {
                        uriString = uri.toString();

                        break;
                    }
                }
            }

            return uriString;
        }

        @Override
        protected void onPostExecute(String url) {
            super.onPostExecute(url);
            // Glide crops the image to fill the header, runs the fade animation and falls back to
            // the placeholder drawable on error.
            Glide.with(getBaseContext()).load(url).centerCrop().animate(animationObject).error(R.drawable.placeholder).into(imageView);
        }
    }

    ViewPropertyAnimation.Animator animationObject = new ViewPropertyAnimation.Animator() {
        @Override
        public void animate(View view) {
            // Setting alpha to 0 first keeps the image from appearing at full opacity before the
            // 1200 ms fade to 1 begins.
            view.setAlpha(0f);
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            fadeAnim.setDuration(1200);
            fadeAnim.start();

        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_artist, menu);

        MenuItem item = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Delete and share only show a toast here; every other item, including the home button,
        // goes to the superclass.
        if (id == R.id.menu_delete) {
            Toast.makeText(getBaseContext(), "delete", Toast.LENGTH_LONG).show();
        } else if (id == R.id.menu_share) {
            Toast.makeText(getBaseContext(), "share", Toast.LENGTH_LONG).show();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filtering is skipped until this screen has loaded its track list.
        if (AuxEngine.Genrequeue != null && genreAdapter != null) {
            // The filter always starts from the full Genrequeue, not from the adapter's current
            // rows, so removing characters widens the results again. Scrolling to 0 brings the
            // first match into view.
            final List<Track> filteredModelList = filter(AuxEngine.Genrequeue, newText);
            genreAdapter.animateTo(filteredModelList);
            recyclerView.scrollToPosition(0);
        }
        return true;
    }

    private List<Track> filter(List<Track> models, String query) {
        // Both sides are lowercased, so matching ignores case: "rock" matches "Rock Anthem". An
        // empty query matches every title, because contains("") is true.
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
    protected void onResume() {
        super.onResume();
        // Posted on every resume, not only on the first.
        EventBus.getDefault().post(new RequestsEvents("Open"));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        App.genre = this;
        // Because registration happens again on each start, the sticky A2AEvents is delivered
        // again after every return from the stopped state.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.genre = null;
        // The identity check clears the static only when it still holds this activity's view, so a
        // newer GenreActivity keeps its TextView when an older one is destroyed.
        if (txttotal == findViewById(R.id.txttotal)) {
            txttotal = null;
        }
    }
}
