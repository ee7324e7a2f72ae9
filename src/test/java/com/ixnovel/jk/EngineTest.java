/*
 * Tests the playback engine service (AuxEngine) under Robolectric against three generated
 * five-second WAV tracks (Alpha and Beta by Ann on album First, genre Jazz; Gamma by Bob on
 * Second, Rock) and one empty playlist named "Mix". Tests drive the engine through its static
 * methods, local "PlayerControls" and "RequestsEvents" broadcasts, app-wide widget broadcasts,
 * EventBus posts and the detail activities. Local broadcasts the engine sends with the actions
 * PlayerStatesEvents, PlayerInfos, SyncEndEvent and ListMain are collected in received, so a test
 * can check the newest one of each. Engine state is read and set through static AuxEngine fields,
 * so tests assign repeatstate, Shuffle and the queues themselves before depending on them.
 */
package com.ixnovel.jk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixnovel.jk.Activities.AlbumActivity;
import com.ixnovel.jk.Activities.ArtistActivity;
import com.ixnovel.jk.Activities.GenreActivity;
import com.ixnovel.jk.Activities.PlaylistActivity;
import com.ixnovel.jk.Activities.LockScreenActivity;
import com.ixnovel.jk.CursorLoader.MediaCursorLoader;
import com.ixnovel.jk.CursorLoader.media.Track;
import com.ixnovel.jk.EventsBus.A2AEvents;
import com.ixnovel.jk.EventsBus.CursorArtists;
import com.ixnovel.jk.EventsBus.CursorAlbums;
import com.ixnovel.jk.EventsBus.CursorGenres;
import com.ixnovel.jk.EventsBus.CursorPlaylists;
import com.ixnovel.jk.EventsBus.CursorSongs;
import com.ixnovel.jk.EventsBus.RequestsEvents;
import com.ixnovel.jk.R;
import com.ixnovel.jk.services.AuxEngine;
import com.ixnovel.jk.services.LockScreenService;
import com.un4seen.bass.BASS;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Every intent the receiver registered in setUp has delivered, in arrival order. Tests clear
     * it before a step so that an older intent cannot satisfy a later check.
     */
    private final List<Intent> received = new ArrayList<>();
    /**
     * Controller returned by TestMedia.startEngine; tearDown destroys it after each test.
     */
    private ServiceController<AuxEngine> engine;
    private Application app;

    /**
     * The order is needed: the files are written and passed to TestMedia.media, and the playlist
     * is created, before the engine starts, so its first loads can find three tracks and one
     * playlist. The receiver is registered only after that wait, so intents sent during startup
     * are not in received.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File music = tmp.newFolder("music");
        TestMedia.wav(music, "a.wav", "Alpha", "Ann", "First", "Jazz", 5, 440);
        TestMedia.wav(music, "b.wav", "Beta", "Ann", "First", "Jazz", 5, 440);
        TestMedia.wav(music, "c.wav", "Gamma", "Bob", "Second", "Rock", 5, 440);
        TestMedia.media(music);
        // The playlist is created through the loader rather than the engine, so the engine's
        // playlist list only picks it up when it loads.
        new MediaCursorLoader(app).createPlaylist("Mix");
        engine = TestMedia.startEngine();
        // The condition covers both lists because the tests index into trackList and playlistList
        // directly.
        TestMedia.await(() -> AuxEngine.trackList.size() == 3 && AuxEngine.playlistList.size() == 1);
        IntentFilter filter = new IntentFilter("PlayerStatesEvents");
        // One filter matches four actions: the one passed to the constructor and the three added
        // in this loop.
        for (String action : new String[]{"PlayerInfos", "SyncEndEvent", "ListMain"}) filter.addAction(action);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        engine.destroy();
    }

    /**
     * Walks received from the end, so the newest matching intent wins. Returns null when none has
     * arrived, which playToEnd uses as its wait condition.
     */
    private Intent last(String action) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).getAction().equals(action)) return received.get(i);
        }
        return null;
    }

    /**
     * Sends the local "PlayerControls" broadcast with the control name in its "Controls" extra. It
     * then idles the main looper so the engine's handling has run before the caller asserts.
     */
    private void control(String control) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("PlayerControls").putExtra("Controls", control));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The expected counts follow from setUp: artists Ann and Bob give 2, albums First and Second
     * give 2, and genres Jazz and Rock give 2. Only Jazz has two tracks, so a count of 2 at
     * genreList index 0 also means Jazz comes first. Each track's index must equal its position in
     * trackList.
     */
    @Test
    public void fillsTheFiveListsAndPostsTheirEvents() {
        assertEquals("Ann", AuxEngine.trackList.get(0).getArtist());
        for (int i = 0; i < 3; i++) assertEquals(i, AuxEngine.trackList.get(i).getIndex());
        assertEquals(2, AuxEngine.artistList.size());
        assertEquals(2, AuxEngine.albumList.size());
        assertEquals("Mix", AuxEngine.playlistList.get(0).getName());
        assertEquals(2, AuxEngine.genreList.size());
        assertEquals(2, AuxEngine.genreList.get(0).getNb());
        // Each of the five list kinds must leave a sticky event on the default bus, so a
        // subscriber that registers later still receives the last one.
        for (Class<?> event : new Class<?>[]{CursorSongs.class, CursorArtists.class, CursorAlbums.class, CursorPlaylists.class, CursorGenres.class}) {
            assertNotNull(EventBus.getDefault().getStickyEvent(event));
        }
    }

    /**
     * Index 1 is Beta. The 100 ms sleep is real time, which lets BASS decode past position 0.
     * Calling LoadSongs(1) again while that track plays must keep the same channel handle and the
     * playing state, so the same track is not reloaded.
     */
    @Test
    public void loadAndPlayBroadcastStateAndTrackAndThePositionAdvances() throws Exception {
        assertTrue(AuxEngine.isState("audio_stopped"));
        AuxEngine.LoadSongs(1);
        AuxEngine.Play();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("audio_playing", last("PlayerStatesEvents").getStringExtra("PlayerStates"));
        assertEquals("Beta", ((Track) last("PlayerInfos").getParcelableExtra("PlayerInfo")).getTitle());
        assertEquals(1, AuxEngine.SongsIndex);
        int chan = AuxEngine.chan;
        Thread.sleep(100);
        assertTrue(BASS.BASS_ChannelGetPosition(AuxEngine.chan, 0) > 0);
        AuxEngine.LoadSongs(1);
        assertEquals(chan, AuxEngine.chan);
        assertTrue(AuxEngine.isState("audio_playing"));
    }

    /**
     * The expected indices trace the wrap-around with three tracks. Starting at 0, Forward gives 1
     * (Beta). Previous twice gives 0 and then wraps to 2 (Gamma).
     */
    @Test
    public void pauseResumeNextAndPreviousFromControlsAndWidget() {
        AuxEngine.LoadSongs(0);
        AuxEngine.Play();
        control("Pause");
        assertTrue(AuxEngine.isState("audio_paused"));
        control("Play");
        assertTrue(AuxEngine.isState("audio_playing"));
        control("Forward");
        assertEquals("Beta", AuxEngine.ActiveTrack.getTitle());
        control("Previous");
        control("Previous");
        assertEquals("Gamma", AuxEngine.ActiveTrack.getTitle());

        // These are app-wide broadcasts, not local ones, with the actions "next", "play" and
        // "previous". Each one is acted on only after the looper is idled. "next" from 2 wraps to
        // 0, and the first "play" pauses.
        app.sendBroadcast(new Intent("next"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, AuxEngine.SongsIndex);
        app.sendBroadcast(new Intent("play"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(AuxEngine.isState("audio_paused"));
        // Both broadcasts are queued before a single idle. "play" resumes and "previous" wraps
        // from 0 to 2, so the track ends up playing at index 2.
        app.sendBroadcast(new Intent("play"));
        app.sendBroadcast(new Intent("previous"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, AuxEngine.SongsIndex);
        assertTrue(AuxEngine.isState("audio_playing"));
    }

    /** Plays a track and seeks, as the seek bar does, to just before its end. */
    private void playToEnd(int index) throws Exception {
        AuxEngine.LoadSongs(index);
        AuxEngine.Play();
        // received is cleared after starting the track, so the SyncEndEvent waited for next can
        // only come from this track ending.
        received.clear();
        // The tracks last 5 s, so seeking to 4.8 s leaves about 0.2 s before the end.
        // BASS_ChannelSeconds2Bytes gives the byte offset that BASS_ChannelSetPosition expects in
        // mode 0 (BASS_POS_BYTE).
        BASS.BASS_ChannelSetPosition(AuxEngine.chan, BASS.BASS_ChannelSeconds2Bytes(AuxEngine.chan, 4.8), 0);
        TestMedia.await(() -> last("SyncEndEvent") != null);
        // Idling after the end event lets the main-thread work it triggers finish before the
        // caller checks the index and state.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * With repeatstate 0, the end of track 0 moves on to 1 and keeps playing, while the end of the
     * last track (2) stays on 2 and stops. With 1, track 2 starts again. With -1, the end of 2
     * wraps to 0. With Shuffle and repeatstate 0, the track after index 1 is some other index and
     * playback goes on.
     */
    @Test
    public void trackEndFollowsRepeatAndShuffle() throws Exception {
        AuxEngine.repeatstate = 0;
        playToEnd(0);
        assertEquals(1, AuxEngine.SongsIndex);
        assertTrue(AuxEngine.isState("audio_playing"));
        playToEnd(2);
        assertEquals(2, AuxEngine.SongsIndex);
        assertTrue(AuxEngine.isState("audio_stopped"));

        AuxEngine.repeatstate = 1;
        playToEnd(2);
        assertEquals(2, AuxEngine.SongsIndex);
        assertTrue(AuxEngine.isState("audio_playing"));

        AuxEngine.repeatstate = -1;
        playToEnd(2);
        assertEquals(0, AuxEngine.SongsIndex);

        AuxEngine.repeatstate = 0;
        AuxEngine.Shuffle = true;
        playToEnd(1);
        assertNotEquals(1, AuxEngine.SongsIndex);
        assertTrue(AuxEngine.isState("audio_playing"));
    }

    /**
     * The "Open" request goes over EventBus and must be answered with the current state and track
     * (playing, Gamma at index 2). The "Main" request goes as a local broadcast and must produce a
     * ListMain broadcast.
     */
    @Test
    public void openAndMainRequestsAreAnswered() {
        AuxEngine.LoadSongs(2);
        AuxEngine.Play();
        received.clear();
        EventBus.getDefault().post(new RequestsEvents("Open"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("audio_playing", last("PlayerStatesEvents").getStringExtra("PlayerStates"));
        assertEquals("Gamma", ((Track) last("PlayerInfos").getParcelableExtra("PlayerInfo")).getTitle());
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("RequestsEvents").putExtra("Requests", "Main"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(last("ListMain"));
    }

    /** Opens a detail screen for one library item, as its row's tap does, and presses its FAB. */
    private <T extends android.app.Activity> T playFromScreen(Class<T> screen, A2AEvents item, Callable<List<Track>> queue,
                                                             int size, int activeChan) throws Exception {
        // The item is posted sticky before the activity is built, so it is already on the bus when
        // the screen registers during setup.
        EventBus.getDefault().postSticky(item);
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        // queue is a lambda that reads the static AuxEngine field on every call, so each check
        // sees whatever list the screen has stored there by then.
        TestMedia.await(() -> queue.call() != null && queue.call().size() == size);
        controller.get().findViewById(R.id.fab).performClick();
        // The expected activeChan differs per call site: 1 for artist, 2 for album, 4 for genre
        // and 3 for playlist.
        assertEquals(activeChan, AuxEngine.activeChan);
        assertEquals(queue.call().get(0).getTitle(), AuxEngine.ActiveTrack.getTitle());
        assertTrue(AuxEngine.isState("audio_playing"));
        // Removing the sticky item keeps it from reaching the next screen built in the same test.
        EventBus.getDefault().removeStickyEvent(A2AEvents.class);
        return controller.get();
    }

    @Test
    public void detailScreensPlayTheirTracksWithTheFab() throws Exception {
        // Three of the queues are set to null so that playFromScreen's wait cannot be satisfied by
        // a list left from an earlier step.
        AuxEngine.Albumqueue = AuxEngine.Genrequeue = AuxEngine.Playlistqueue = null;
        ArtistActivity artist = playFromScreen(ArtistActivity.class, new A2AEvents(AuxEngine.artistList.get(0)), () -> AuxEngine.Artistqueue, 2, 1);
        assertEquals("Ann", AuxEngine.ActiveTrack.getArtist());
        // A row tapped while a search is taking it away does nothing.
        RecyclerView tracks = (RecyclerView) artist.findViewById(R.id.recyclerbase);
        // The RecyclerView is laid out so that its row views exist before one is captured.
        TestMedia.layout(tracks);
        View first = tracks.getChildAt(0).findViewById(R.id.lindetail);
        // The query is the second track's title, so the filter removes the first row while the
        // test still holds that row's view.
        artist.onQueryTextChange(AuxEngine.Artistqueue.get(1).getTitle());
        first.performClick();
        // Album index 1 holds a single track, Gamma, so the album queue must have size 1 and start
        // with it.
        playFromScreen(AlbumActivity.class, new A2AEvents(AuxEngine.albumList.get(1)), () -> AuxEngine.Albumqueue, 1, 2);
        assertEquals("Gamma", AuxEngine.ActiveTrack.getTitle());
        playFromScreen(GenreActivity.class, new A2AEvents(AuxEngine.genreList.get(0)), () -> AuxEngine.Genrequeue, 2, 4);

        MediaCursorLoader loader = new MediaCursorLoader(app);
        // Gamma (track index 2) is added to Mix. The playlist loader is then reset and restarted
        // so the engine reloads the list and sees a count of 1.
        loader.addTrackToPlaylist(AuxEngine.playlistList.get(0), AuxEngine.trackList.get(2));
        AuxEngine.cursorLoaderPlaylist.reset();
        AuxEngine.cursorLoaderPlaylist.startLoading();
        TestMedia.await(() -> AuxEngine.playlistList.size() == 1 && AuxEngine.playlistList.get(0).getNb() == 1);
        PlaylistActivity playlist = playFromScreen(PlaylistActivity.class, new A2AEvents(AuxEngine.playlistList.get(0)), () -> AuxEngine.Playlistqueue, 1, 3);
        assertEquals("Gamma", AuxEngine.ActiveTrack.getTitle());

        // Its row menu takes the track out of the playlist.
        RecyclerView rows = (RecyclerView) playlist.findViewById(R.id.recyclerbase);
        TestMedia.layout(rows);
        // Chooses "Remove from playlist" from the row's popup menu; the confirmation dialog's
        // positive button is pressed next.
        TestMedia.popupItem(playlist, rows.getChildAt(0), "Remove from playlist");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestMedia.await(() -> AuxEngine.playlistList.size() == 1 && AuxEngine.playlistList.get(0).getNb() == 0);

        // A search typed before a screen's own tracks have loaded leaves the screen as it is.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // Genre index 1 is Rock.
        EventBus.getDefault().postSticky(new A2AEvents(AuxEngine.genreList.get(1)));
        searchBeforeLoad(GenreActivity.class);
        EventBus.getDefault().postSticky(new A2AEvents(AuxEngine.playlistList.get(0)));
        searchBeforeLoad(PlaylistActivity.class);
        EventBus.getDefault().removeStickyEvent(A2AEvents.class);
    }

    /**
     * Builds and sets up the screen, then types "a" into its toolbar SearchView without
     * submitting. The check passes when nothing throws.
     */
    private void searchBeforeLoad(Class<? extends android.app.Activity> screen) {
        Toolbar toolbar = (Toolbar) Robolectric.buildActivity(screen).setup().get().findViewById(R.id.toolbar);
        ((SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.menu_search))).setQuery("a", false);
    }

    /**
     * The first screen-off, with no track loaded, must start nothing. After LoadSongs(0), the same
     * broadcast must start LockScreenActivity. FLAG_ACTIVITY_NEW_TASK is required by Android to
     * start an activity from a non-activity context such as this service.
     */
    @Test
    public void screenOffWithATrackShowsTheLockScreen() {
        ServiceController<LockScreenService> lock = Robolectric.buildService(LockScreenService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        AuxEngine.LoadSongs(0);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        lock.destroy();

        AuxEngine.repeatstate = 1;
        AuxEngine.Play();
        // The lock screen is built from the intent the service actually started, so it gets the
        // same extras and flags.
        ActivityController<LockScreenActivity> screen = Robolectric.buildActivity(LockScreenActivity.class, started).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Alpha", ((TextView) screen.get().findViewById(R.id.txttitle)).getText().toString());
        // Still following the track after a pause and resume (the shade pulled over it).
        screen.pause().resume();
        // After the pause and resume, Forward must still update the lock screen's title, from
        // Alpha to Beta.
        control("Forward");
        assertEquals("Beta", ((TextView) screen.get().findViewById(R.id.txttitle)).getText().toString());
        screen.get().findViewById(R.id.btnPlay).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(AuxEngine.isState("audio_paused"));
        screen.pause().stop().destroy();
    }
}
