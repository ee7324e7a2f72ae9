/*
 * UI tests of the main screen under Robolectric at a fixed screen size. setUp writes three
 * five-second WAVs (Alpha and Beta in folder "a", Gamma in "b"), grants storage and audio
 * permissions, starts the engine and MainActivity, and waits until the lists hold three albums,
 * two genres and two folders. The helpers switch the library ViewPager, find laid-out rows by
 * title, type into the toolbar SearchView and read the ControlsFragment's text views. frames
 * advances the paused main looper by 600 ms of fake time so that posted work, layouts and
 * animations settle, and most interactions are followed by it. The tests cover playback from rows,
 * tiles and the cover flow, search and adapter notifications, folder selection, the playlist and
 * delete menus, the visuals page, repeat and shuffle, the play icon, and the home-screen widget.
 */
package com.ixnovel.jk;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnovel.jk.Activities.AlbumActivity;
import com.ixnovel.jk.Activities.ArtistActivity;
import com.ixnovel.jk.Activities.GenreActivity;
import com.ixnovel.jk.Activities.MainActivity;
import com.ixnovel.jk.Activities.RecordActivity;
import com.ixnovel.jk.Adapters.FoldersAdapter;
import com.ixnovel.jk.CoverFlow.CoverFlowOpenGL;
import com.ixnovel.jk.CursorLoader.MediaCursorLoader;
import com.ixnovel.jk.CursorLoader.media.RadioTrack;
import com.ixnovel.jk.EventsBus.A2AEvents;
import com.ixnovel.jk.EventsBus.CursorSongs;
import com.ixnovel.jk.Fragments.AlbumFragment;
import com.ixnovel.jk.Fragments.ArtistFragment;
import com.ixnovel.jk.Fragments.ControlsFragment;
import com.ixnovel.jk.Fragments.CoverFragment;
import com.ixnovel.jk.Fragments.FoldersFragment;
import com.ixnovel.jk.Fragments.GenreFragment;
import com.ixnovel.jk.Fragments.PlaylistFragment;
import com.ixnovel.jk.Fragments.SongsFragment;
import com.ixnovel.jk.Models.FoldersModel;
import com.ixnovel.jk.Views.AnalyzerGl;
import com.ixnovel.jk.Widgets.AuxAppWidget;
import com.ixnovel.jk.services.AuxEngine;

import javax.microedition.khronos.opengles.GL10;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<MainActivity> controller;
    private ServiceController<AuxEngine> engine;
    private MainActivity activity;
    private File music;

    @Before
    public void setUp() throws Exception {
        music = tmp.newFolder("music");
        TestMedia.wav(new File(music, "a"), "1.wav", "Alpha", "Ann", "First", "Jazz", 5, 440);
        TestMedia.wav(new File(music, "a"), "2.wav", "Beta", "Bob", "Second", "Jazz", 5, 440);
        TestMedia.wav(new File(music, "b"), "3.wav", "Gamma", "Cid", "Third", "Rock", 5, 440);
        TestMedia.media(music);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        engine = TestMedia.startEngine();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Robolectric records started services instead of running them. The check only confirms
        // that the activity asked for AuxEngine; the engine actually running is the one from
        // TestMedia.startEngine.
        assertEquals(AuxEngine.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        TestMedia.await(() -> AuxEngine.albumList.size() == 3 && AuxEngine.genreList.size() == 2 && AuxEngine.folders.size() == 2);
        frames();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        engine.destroy();
    }

    private void frames() {
        // idleFor runs every task due within 600 ms on the fake clock, so no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Order of the library pager pages: 0 songs, 1 artists, 2 albums, 3 playlists, 4 genres, 5
     * folders. page() maps a position to its fragment class through this array.
     */
    private static final Class<?>[] pages = {SongsFragment.class, ArtistFragment.class, AlbumFragment.class,
            PlaylistFragment.class, GenreFragment.class, FoldersFragment.class};

    /** Shows a library page and gives its list. */
    private RecyclerView page(int position) {
        ((ViewPager) activity.findViewById(R.id.librarypager)).setCurrentItem(position, false);
        frames();
        // Fragments are matched by class rather than by position, so their order in the fragment
        // manager does not matter.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (pages[position].isInstance(fragment)) return (RecyclerView) fragment.getView().findViewById(R.id.recyclerbase);
        }
        throw new AssertionError("no page " + position);
    }

    private View rowWithText(RecyclerView list, String text) {
        // Only child views that are currently laid out are searched, so the row must be on screen;
        // otherwise the helper throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View title = row.findViewById(R.id.txttitle);
            if (title != null && text.contentEquals(((TextView) title).getText())) return row;
        }
        throw new AssertionError("no row " + text);
    }

    private void search(String text) {
        // setQuery with submit false acts like typing and fires the query-text listeners.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        ((SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.menu_search))).setQuery(text, false);
    }

    private String text(int id) {
        // Reads from the ControlsFragment's own view, because list rows reuse ids such as
        // txttitle.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ControlsFragment) return ((TextView) fragment.getView().findViewById(id)).getText().toString();
        }
        throw new AssertionError("no controls");
    }

    /**
     * Page 2 (albums) shows three albums. Tapping Beta's row must show Beta, Bob and the file's
     * five-second length in the controls. The info text is passed as the assertion message so a
     * failure shows it.
     */
    @Test
    public void tappingASongPlaysItAndTheControlsShowIt() {
        assertEquals(3, page(2).getAdapter().getItemCount());
        rowWithText(page(0), "Beta").findViewById(R.id.lindetail).performClick();
        frames();
        assertTrue(AuxEngine.isState("audio_playing"));
        assertEquals("Beta", text(R.id.txttitle));
        assertEquals("Bob", text(R.id.txtsubtitle));
        assertEquals("00:05", text(R.id.txttimetotal));
        assertTrue(text(R.id.txtinfos), text(R.id.txtinfos).endsWith("Mono , 8000 Hz"));
    }

    @Test
    public void artistAlbumAndGenreTilesOpenTheirScreens() {
        // Each entry holds a page position, the id of the clickable view in a row, and the
        // activity it must open. Artist and album rows share the relartist id.
        Object[][] tiles = {{1, R.id.relartist, ArtistActivity.class}, {2, R.id.relartist, AlbumActivity.class},
                {4, R.id.relgenre, GenreActivity.class}};
        for (Object[] tile : tiles) {
            RecyclerView list = page((Integer) tile[0]);
            // Clicks the first laid-out row that has the target view.
            for (int i = 0; i < list.getChildCount(); i++) {
                View target = list.getChildAt(i).findViewById((Integer) tile[1]);
                if (target != null) {
                    target.performClick();
                    break;
                }
            }
            assertEquals(((Class<?>) tile[2]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // The genre tile clicked was the first one, so the sticky item it posted must name Jazz.
        A2AEvents genre = EventBus.getDefault().getStickyEvent(A2AEvents.class);
        assertEquals("Jazz", genre.genre.getName());
        EventBus.getDefault().removeStickyEvent(A2AEvents.class);

        // A tile tapped while a search is taking it away opens nothing.
        View first = page(2).getChildAt(0).findViewById(R.id.relartist);
        search("third");
        first.performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void searchNarrowsTheShownPage() {
        page(0);
        search("gam");
        frames();
        // "gam" matches only Gamma. The extra frames let the remaining row lay out before it is
        // looked up.
        assertEquals(1, page(0).getAdapter().getItemCount());
        frames();
        rowWithText(page(0), "Gamma");
    }

    @Test
    public void clearingASearchNotifiesEveryRowItBringsBack() throws Exception {
        // A playlist is created and the playlist loader restarted so page 3 reloads.
        new MediaCursorLoader(activity).createPlaylist("Mix");
        AuxEngine.cursorLoaderPlaylist.reset();
        AuxEngine.cursorLoaderPlaylist.startLoading();
        TestMedia.await(() -> page(3).getAdapter().getItemCount() == 2);
        for (int position : new int[]{0, 3, 4}) {
            RecyclerView.Adapter<?> adapter = page(position).getAdapter();
            final int[] rows = {adapter.getItemCount()};
            // The observer starts from the current count and tracks only range insertions and
            // removals. A plain notifyDataSetChanged reaches onChanged and is not counted, so the
            // count only matches if every row is notified by range.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int start, int count) {
                    rows[0] += count;
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    rows[0] -= count;
                }
            });
            // "zzz" matches nothing, so every row is removed; the empty query brings them all
            // back.
            search("zzz");
            search("");
            assertEquals(adapter.getItemCount(), rows[0]);
        }
    }

    @Test
    public void leavingOrSearchingWhileTheListsLoadIsSafe() {
        // The songs page reloads, and its list is built after the screen has gone.
        List<Runnable> held = new ArrayList<>();
        // Tasks are held instead of run while the sticky CursorSongs makes the songs page reload.
        // The executor is then reset to the default.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        EventBus.getDefault().postSticky(new CursorSongs());
        ShadowPausedAsyncTask.overrideExecutor(null);
        controller.pause().stop().destroy();
        // The held tasks run after the activity is destroyed, so their results reach a screen that
        // has gone. The test passes if nothing throws.
        for (Runnable task : held) task.run();
        frames();

        // A new main screen whose lists have not loaded yet.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        for (int position : new int[]{0, 3, 4}) {
            page(position);
            search("a");
            search("");
        }
    }

    @Test
    public void anUncheckedFolderLeavesTheOtherFoldersSongsAfterRefresh() throws Exception {
        RecyclerView folders = page(5);
        // Unchecking the first folder's box offers a refresh in a snackbar. Its action reloads the
        // tracks, which must leave only Gamma, the song in the other folder.
        folders.getChildAt(0).findViewById(R.id.checkfolders).performClick();
        frames();
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        TestMedia.await(() -> AuxEngine.trackList.size() == 1);
        assertEquals("Gamma", AuxEngine.trackList.get(0).getTitle());
    }

    @Test
    public void scrollingALongFolderListChangesNoChoiceAndAsksNoRefresh() {
        RecyclerView list = page(5);
        List<FoldersModel> models = new ArrayList<>();
        AuxEngine.folders = new ArrayList<>();
        // Every third of the 60 folders is chosen (i % 3 == 0, so 20 of them). The others hold ""
        // at the same index, the form used for an unchecked folder.
        for (int i = 0; i < 60; i++) {
            models.add(new FoldersModel("f" + i, "/m/f" + i + "/", 1));
            AuxEngine.folders.add(i % 3 == 0 ? "/m/f" + i + "/" : "");
        }
        List<String> chosen = new ArrayList<>(AuxEngine.folders);
        list.setAdapter(new FoldersAdapter(activity, models));
        frames();
        // Scrolling 2500 px recycles rows. Rebinding their checkboxes must not change the chosen
        // folders or show a snackbar, which would make snackbar_text findable.
        list.scrollBy(0, 2500);
        frames();
        assertEquals(chosen, AuxEngine.folders);
        assertEquals(null, activity.findViewById(android.support.design.R.id.snackbar_text));
    }

    @Test
    public void tappingTheCentreCoverPlaysThatTrack() {
        CoverFlowOpenGL covers = CoverFragment.mCoverFlow;
        long now = SystemClock.uptimeMillis();
        float x = covers.getWidth() / 2f, y = covers.getHeight() / 2f;
        // A down and an up 50 ms apart at the view's centre make a tap on the centre cover, which
        // must play the first track in trackList.
        covers.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        covers.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames();
        assertEquals(AuxEngine.trackList.get(0).getTitle(), AuxEngine.ActiveTrack.getTitle());
        assertTrue(AuxEngine.isState("audio_playing"));
    }

    @Test
    public void songAndPlaylistMenusAddToANewPlaylistDeleteItAndDeleteAFile() throws Exception {
        // The song menu's "Add to playlist" dialog's positive button opens a name dialog. Entering
        // "Mix" there creates the playlist.
        MaterialDialog choose = (MaterialDialog) TestMedia.popupItem(activity, rowWithText(page(0), "Beta"), "Add to playlist");
        choose.getActionButton(DialogAction.POSITIVE).performClick();
        frames();
        MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
        name.getInputEditText().setText("Mix");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        TestMedia.await(() -> AuxEngine.playlistList.size() == 1);
        // The second time, the dialog lists Mix in a RecyclerView, and tapping that row adds Beta
        // to it.
        choose = (MaterialDialog) TestMedia.popupItem(activity, rowWithText(page(0), "Beta"), "Add to playlist");
        RecyclerView playlists = TestMedia.find(choose.getView(), RecyclerView.class);
        frames();
        playlists.getChildAt(0).findViewById(R.id.lindetail).performClick();
        TestMedia.await(() -> AuxEngine.playlistList.get(0).getNb() == 1);
        TestMedia.await(() -> page(3).getAdapter().getItemCount() == 2);
        ((MaterialDialog) TestMedia.popupItem(activity, rowWithText(page(3), "Mix"), "Delete playlist"))
                .getActionButton(DialogAction.POSITIVE).performClick();
        TestMedia.await(() -> AuxEngine.playlistList.isEmpty() && page(3).getAdapter().getItemCount() == 0);
        // The playlist must also be gone from the provider, not only from the page and
        // playlistList.
        assertEquals(0, activity.getContentResolver().query(MediaCursorLoader.PLAYLIST_URI, null, null, null, null).getCount());

        TestMedia.popupItem(activity, rowWithText(page(0), "Gamma"), "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames();
        // Gamma's file is removed from disk while the songs page still counts 3 rows.
        assertTrue(!new File(music, "b/3.wav").exists());
        assertEquals(3, page(0).getAdapter().getItemCount());
        // The confirmed song is deleted even when a search has changed the list since the menu.
        TestMedia.popupItem(activity, rowWithText(page(0), "Beta"), "Delete");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The search runs between the menu and the confirmation. Only a/2.wav (Beta) is deleted
        // and a/1.wav stays.
        search("a");
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames();
        assertTrue(!new File(music, "a/2.wav").exists() && new File(music, "a/1.wav").exists());
    }

    @Test
    public void theVisualsPageChoosesTheVisualAndItsSettings() throws Exception {
        // The settings are copied first so they can be compared after both visuals' knobs have
        // been shown.
        int[] values = AuxEngine.VisualsValues.clone();
        // The host draws no GL: a driver that does nothing lets the visual get its surface.
        GL10 driver = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
        AnalyzerGl visual = (AnalyzerGl) activity.findViewById(R.id.specMain);
        visual.onSurfaceChanged(driver, 400, 300);
        ((ViewPager) activity.findViewById(R.id.controlspager)).setCurrentItem(3, false);
        frames();
        assertEquals(3, MainActivity.fragSelection);
        activity.findViewById(R.id.radiofft).performClick();
        frames();
        // Choosing the FFT radio sets VisualsMode to 1, and its first setting row is titled
        // "Decay…".
        assertEquals(1, AuxEngine.VisualsMode);
        RecyclerView settings = (RecyclerView) activity.findViewById(R.id.recyclervisuals);
        assertTrue(((TextView) settings.getChildAt(0).findViewById(R.id.txttitle)).getText().toString().startsWith("Decay"));
        // Showing the knobs of both visuals left their settings as they were.
        assertArrayEquals(values, AuxEngine.VisualsValues);

        // After a window paused the screen, the spectrum follows playback; paused, all its bars fall.
        controller.pause().resume();
        AuxEngine.LoadSongs(0);
        View play = activity.findViewById(R.id.controlspager).findViewById(R.id.btnplay);
        play.performClick();
        frames();
        assertTrue(!visual.Paused);
        // PeakData and thread are private, so they are read by reflection.
        Field peaks = AnalyzerGl.class.getDeclaredField("PeakData"), thread = AnalyzerGl.class.getDeclaredField("thread");
        peaks.setAccessible(true);
        thread.setAccessible(true);
        // While playing, some peak must rise above 0.1. After the second click pauses, the thread
        // field must become null and every peak must be at most 0.001.
        TestMedia.await(() -> {
            float highest = 0;
            for (float peak : (float[]) peaks.get(visual)) highest = Math.max(highest, peak);
            return highest > 0.1f;
        });
        play.performClick();
        TestMedia.await(() -> thread.get(visual) == null);
        for (float peak : (float[]) peaks.get(visual)) assertTrue(peak <= 0.001f);
    }

    @Test
    public void theMenuOpensTheRecorder() {
        shadowOf(activity).clickMenuItem(R.id.menu_record);
        assertEquals(RecordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void repeatAndShuffleButtonsCycle() {
        View repeat = activity.findViewById(R.id.controlspager).findViewById(R.id.btnrepeat);
        // From the initial state, clicks give 1, -1, 0 and then 1 again, a three-step cycle.
        int[] expected = {1, -1, 0, 1};
        for (int state : expected) {
            repeat.performClick();
            assertEquals(state, AuxEngine.repeatstate);
        }
        View shuffle = activity.findViewById(R.id.controlspager).findViewById(R.id.btnshuffle);
        shuffle.performClick();
        assertTrue(AuxEngine.Shuffle);
        shuffle.performClick();
        assertTrue(!AuxEngine.Shuffle);
    }

    @Test
    public void thePlayIconStaysOnPlayWhenThePausedStateComesAgain() throws Exception {
        ImageButton play = (ImageButton) activity.findViewById(R.id.controlspager).findViewById(R.id.btnplay);
        AuxEngine.LoadSongs(0);
        play.performClick();
        frames();
        play.performClick();
        frames();
        assertTrue(AuxEngine.isState("audio_paused"));
        // Another screen opening asks the engine for its state again.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("RequestsEvents").putExtra("Requests", "Open"));
        frames();
        // The alpha the pause layer goes to: 0 shows the play layer.
        Field shown = TransitionDrawable.class.getDeclaredField("mTo");
        shown.setAccessible(true);
        assertEquals(0, shown.getInt(play.getDrawable()));
    }

    @Test
    public void anEmptyTrackListCountsNoCoversBesideSavedStations() {
        // One saved station is added and trackList is emptied. The cover counter must read "0/0",
        // so the station is not counted, and the controls show "No Title".
        AuxEngine.UrlStrings.add(new RadioTrack("http://127.0.0.1:1/", "Station"));
        AuxEngine.trackList = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ListCovers"));
        frames();
        assertEquals("0/0", CoverFragment.txtTotal.getText().toString());
        assertEquals("No Title", text(R.id.txttitle));
    }

    @Test
    public void widgetButtonsActOnTheEngine() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
        // The shadow inflates the widget's layout into real views whose clicks send the widget's
        // broadcasts.
        int id = widgets.createWidget(AuxAppWidget.class, R.layout.aux_app_widget);
        View widget = widgets.getViewFor(id);
        AuxEngine.LoadSongs(0);
        AuxEngine.Play();
        widget.findViewById(R.id.btnNext).performClick();
        frames();
        assertEquals(1, AuxEngine.SongsIndex);
        widget.findViewById(R.id.btnPlay).performClick();
        frames();
        assertTrue(AuxEngine.isState("audio_paused"));
        // From index 1 while paused, Previous goes back to 0 and playback resumes.
        widget.findViewById(R.id.btnPrevious).performClick();
        frames();
        assertEquals(0, AuxEngine.SongsIndex);
        assertTrue(AuxEngine.isState("audio_playing"));
    }
}
