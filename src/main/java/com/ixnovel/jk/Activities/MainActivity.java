/*
 * Builds the main screen from three pagers: a two-page cover pager, a four-page controls pager
 * whose current page is kept in the static fragSelection, and a six-page library pager with tabs.
 * The seek bar moves the playback channel through BASS, while the static MainSeek and
 * onLayoutParamsEvent let playback and controls code update the seek bar and the controls pager's
 * height. The menu's search filters the library page in view, and its other items open recording,
 * the radio station list and ShootCast. onCreate registers the activity in App.main, asks for
 * storage and audio permissions, and starts the AuxEngine and LockScreenService services.
 */
package com.ixnovel.jk.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnovel.jk.Adapters.NetRadioAdapter;
import com.ixnovel.jk.Adapters.ShootCastAdapter;
import com.ixnovel.jk.Adapters.ViewPagerAdapterControls;
import com.ixnovel.jk.Adapters.ViewPagerAdapterCovers;
import com.ixnovel.jk.App.App;
import com.ixnovel.jk.CursorLoader.media.RadioTrack;
import com.ixnovel.jk.Fragments.AlbumFragment;
import com.ixnovel.jk.Fragments.ArtistFragment;
import com.ixnovel.jk.Fragments.FoldersFragment;
import com.ixnovel.jk.Fragments.GenreFragment;
import com.ixnovel.jk.Fragments.PlaylistFragment;
import com.ixnovel.jk.Fragments.SongsFragment;
import com.ixnovel.jk.R;
import com.ixnovel.jk.services.AuxEngine;
import com.ixnovel.jk.services.LockScreenService;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.un4seen.bass.BASS;

/**
 * The main screen: covers and visuals on top, the player controls below them, then the library
 * pages. It starts the engine and the lock screen service.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Static, so the chosen controls page survives the activity being recreated within the same
     * process; it starts at page 1.
     */
    public static int fragSelection = 1;
    /**
     * Static so the static MainSeek and onLayoutParamsEvent can reach them; both are null until
     * onCreate runs.
     */
    private static ViewPager controlsPager;
    private static SeekBar mainSeek;
    private static final String[] titles = {"Songs", "Artists", "Albums", "Playlists", "Genres", "Folders"};
    /**
     * Kept in an array in the order of titles, so search can call the fragment for a page index
     * directly.
     */
    private final Fragment[] libraryFragments = new Fragment[titles.length];
    private ViewPager libraryPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Cleared in onDestroy only while it still points to this instance.
        App.main = this;
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ViewPager coverPager = (ViewPager) findViewById(R.id.coverpager);
        coverPager.setAdapter(new ViewPagerAdapterCovers(getSupportFragmentManager(), 2));
        controlsPager = (ViewPager) findViewById(R.id.controlspager);
        controlsPager.setAdapter(new ViewPagerAdapterControls(getSupportFragmentManager(), 4));
        // With four pages, an offscreen limit of 3 keeps every controls page alive.
        controlsPager.setOffscreenPageLimit(3);
        controlsPager.setCurrentItem(fragSelection);
        controlsPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                fragSelection = position;
            }
        });

        libraryFragments[0] = SongsFragment.newInstance();
        libraryFragments[1] = ArtistFragment.newInstance("", "");
        libraryFragments[2] = AlbumFragment.newInstance("", "");
        libraryFragments[3] = PlaylistFragment.newInstance("", "");
        libraryFragments[4] = GenreFragment.newInstance("", "");
        libraryFragments[5] = new FoldersFragment();
        libraryPager = (ViewPager) findViewById(R.id.librarypager);
        // Five offscreen pages for six titles keeps every library fragment alive while swiping.
        libraryPager.setOffscreenPageLimit(titles.length - 1);
        libraryPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return libraryFragments[position];
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((SmartTabLayout) findViewById(R.id.viewpagertab)).setViewPager(libraryPager);

        mainSeek = (SeekBar) findViewById(R.id.mainseek);
        mainSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's drags seek; MainSeek's setProgress calls arrive with fromUser
                // false and so do not seek back into the channel.
                if (fromUser) {
                    // Progress is in seconds and is converted to a byte offset for the channel;
                    // for example progress 90 seeks to 1:30. Mode 0 is a byte position.
                    BASS.BASS_ChannelSetPosition(AuxEngine.chan, BASS.BASS_ChannelSeconds2Bytes(AuxEngine.chan, progress), 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        // Stops at the first permission that is missing and then requests all three in one request
        // with code 1.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1);
                break;
            }
        }
        // The services start at once, without waiting for the answer to the permission request.
        startService(new Intent(this, AuxEngine.class));
        startService(new Intent(this, LockScreenService.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every change of the text as well as on submit.
                search(newText);
                return true;
            }
        });
        return true;
    }

    /**
     * Filters the library page that is shown.
     */
    private void search(String text) {
        // Only pages 0 to 4 are filtered; on the Folders page the text is ignored.
        switch (libraryPager.getCurrentItem()) {
            case 0:
                ((SongsFragment) libraryFragments[0]).SongSearch(text);
                break;
            case 1:
                ((ArtistFragment) libraryFragments[1]).ArtistSearch(text);
                break;
            case 2:
                ((AlbumFragment) libraryFragments[2]).AlbumSearch(text);
                break;
            case 3:
                ((PlaylistFragment) libraryFragments[3]).PlaylistSearch(text);
                break;
            case 4:
                ((GenreFragment) libraryFragments[4]).GenreSearch(text);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_record:
                startActivity(new Intent(this, RecordActivity.class));
                return true;
            case R.id.menu_radio:
                showRadio();
                return true;
            case R.id.menu_shootcast:
                // A plain list dialog whose rows come from ShootCastAdapter.
                new MaterialDialog.Builder(this)
                        .title("ShootCast")
                        .adapter(new ShootCastAdapter(this), new LinearLayoutManager(this))
                        .positiveText("OK")
                        .show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The station list; "Add" asks for a station's URL and name.
     */
    private void showRadio() {
        new MaterialDialog.Builder(this)
                .title("Radio")
                .adapter(new NetRadioAdapter(this, AuxEngine.UrlStrings), new LinearLayoutManager(this))
                .positiveText("Add")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Reuses a two-field layout and relabels its captions as Url and Name.
                        final View form = getLayoutInflater().inflate(R.layout.layout_shootcast2txt, null);
                        ((TextView) form.findViewById(R.id.txttitle)).setText("Url");
                        ((TextView) form.findViewById(R.id.txttitle2)).setText("Name");
                        new MaterialDialog.Builder(MainActivity.this)
                                .title("Add a station")
                                .customView(form, true)
                                .positiveText("Add")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        String url = ((EditText) form.findViewById(R.id.editText)).getText().toString().trim();
                                        String name = ((EditText) form.findViewById(R.id.editText2)).getText().toString().trim();
                                        // An empty URL adds nothing; the name may be empty.
                                        if (!url.isEmpty()) {
                                            AuxEngine.UrlStrings.add(new RadioTrack(url, name));
                                        }
                                        // Reopens the station list so that it shows the new
                                        // station, including when nothing was added.
                                        showRadio();
                                    }
                                })
                                .show();
                    }
                })
                .show();
    }

    /**
     * Both values are in seconds, the same unit the seek listener converts; calls made before
     * onCreate are ignored.
     */
    public static void MainSeek(int max, int progress) {
        if (mainSeek != null) {
            mainSeek.setMax(max);
            mainSeek.setProgress(progress);
        }
    }

    /**
     * The controls pager takes the height of the controls page.
     */
    public static void onLayoutParamsEvent(int height) {
        // A height of zero or less is ignored, so the pager keeps its last height.
        if (controlsPager != null && height > 0) {
            controlsPager.getLayoutParams().height = height;
            controlsPager.requestLayout();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, and only if a newer MainActivity has not already
        // registered itself.
        if (App.main == this) App.main = null;
        super.onDestroy();
    }
}
