/*
 * Tests MediaCursorLoader queries and small helpers without starting the engine. setUp writes
 * three one-second WAVs, two directly in folder "a" and one in "a/deep", and passes the tree to
 * TestMedia.media. Each test then queries or edits the library, round-trips Track and RadioTrack
 * through a Parcel, formats durations with Utils, or loads an album picture into Dcache. titles
 * runs a loader's query synchronously with loadInBackground on the test thread, closes the cursor
 * and sorts the titles, so the assertions do not depend on the provider's row order.
 */
package com.ixnovel.jk;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.support.v4.content.CursorLoader;

import com.ixnovel.jk.CoverFlow.Cache.Dcache;
import com.ixnovel.jk.CoverFlow.Callbacks.LoadingCallback;
import com.ixnovel.jk.CoverFlow.Worker.BitmapWorkerTask;
import com.ixnovel.jk.CursorLoader.MediaCursorLoader;
import com.ixnovel.jk.CursorLoader.media.Playlist;
import com.ixnovel.jk.CursorLoader.media.RadioTrack;
import com.ixnovel.jk.CursorLoader.media.Track;
import com.ixnovel.jk.Utils.Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MediaCursorLoader loader;
    private File music;

    @Before
    public void setUp() throws Exception {
        music = tmp.newFolder("music");
        TestMedia.wav(new File(music, "a"), "one.wav", "One", "Ann", "First", "Jazz", 1, 440);
        TestMedia.wav(new File(music, "a"), "two.wav", "Two", "Bob", "Second", "Rock", 1, 440);
        TestMedia.wav(new File(music, "a/deep"), "three.wav", "Three", "Ann", "First", "Jazz", 1, 440);
        TestMedia.media(music);
        loader = new MediaCursorLoader(RuntimeEnvironment.getApplication());
    }

    private List<String> titles(CursorLoader cursorLoader) {
        Cursor c = cursorLoader.loadInBackground();
        List<String> titles = new ArrayList<>();
        while (c.moveToNext()) titles.add(c.getString(c.getColumnIndex("title")));
        c.close();
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void folderSelectionKeepsOnlyFilesDirectlyInCheckedFolders() {
        // The folder string ends in "/", like the folder entries used elsewhere in these tests.
        String a = new File(music, "a").getPath() + "/";
        // An empty list applies no folder filter and returns all three songs. ["a/"] returns only
        // the two files directly in "a", not the one in "a/deep".
        assertEquals(Arrays.asList("One", "Three", "Two"), titles(loader.loadTracks(new ArrayList<String>())));
        assertEquals(Arrays.asList("One", "Two"), titles(loader.loadTracks(Collections.singletonList(a))));
        // An empty-string entry counts as unchecked, so only "a/deep/" selects a song (Three). A
        // list whose only entry is empty returns nothing, unlike an empty list.
        assertEquals(Arrays.asList("Three"), titles(loader.loadTracks(Arrays.asList("", a + "deep/"))));
        assertEquals(Collections.<String>emptyList(), titles(loader.loadTracks(Collections.singletonList(""))));
    }

    /**
     * With no folders chosen, the artist query for Ann matches One and Three, and the album query
     * for Second matches only Two.
     */
    @Test
    public void artistTracksWithoutFoldersMatchTheArtist() {
        assertEquals(Arrays.asList("One", "Three"), titles(loader.loadArtistTracks(new ArrayList<String>(), "Ann")));
        assertEquals(Arrays.asList("Two"), titles(loader.loadAlbumTracks(new ArrayList<String>(), "Second")));
    }

    @Test
    public void playlistCreateAddCountRemoveDelete() {
        // Creating a playlist returns a positive id, and a second playlist with the same name
        // returns -1.
        long id = loader.createPlaylist("Mix");
        assertTrue(id > 0);
        assertEquals(-1L, (long) loader.createPlaylist("Mix"));
        Playlist playlist = new Playlist(0, id, "Mix", 0, 0);
        Cursor all = loader.loadArtistTracksCursor(new ArrayList<String>(), "Ann");
        all.moveToFirst();
        // Column 0 of the artist cursor is read as the audio id, the only field addTrackToPlaylist
        // needs to be right here.
        Track track = new Track(0, all.getLong(0), 0, "One", 0, "Ann", 0, "First", 0, "", 0, "");
        all.close();
        // Adding the same track twice succeeds both times and gives two members, so duplicates are
        // allowed.
        assertTrue(loader.addTrackToPlaylist(playlist, track));
        assertTrue(loader.addTrackToPlaylist(playlist, track));
        assertEquals(2, loader.getTracksNumberByPlaylist(id));

        Cursor members = loader.loadPlaylistTracksCursor(new ArrayList<String>(), id);
        members.moveToLast();
        // The last member's play_order is 2.
        assertEquals(2, members.getInt(members.getColumnIndex("play_order")));
        long memberId = members.getLong(members.getColumnIndex("_id"));
        members.close();
        // Removal takes the member row's _id from the playlist cursor, not the audio id.
        // Afterwards the count drops from 2 to 1.
        assertTrue(loader.removeTrackFromPlaylist(playlist, memberId));
        assertEquals(1, loader.getTracksNumberByPlaylist(id));

        // Deleting succeeds once; deleting the same id again returns false.
        assertTrue(loader.deletePlaylist(id));
        assertTrue(!loader.deletePlaylist(id));
    }

    @Test
    public void tracksSurviveParcelling() {
        Track track = new Track(3, 7L, 2, "T", 61000, "A", 4, "Al", 9, "C", 1999, "/m/t.wav", 5);
        Parcel parcel = Parcel.obtain();
        track.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at its end, so it is rewound to 0 before reading
        // back.
        parcel.setDataPosition(0);
        Track back = Track.CREATOR.createFromParcel(parcel);
        assertEquals("T", back.getTitle());
        assertEquals(61000, (int) back.getDuration());
        assertEquals("/m/t.wav", back.getPath());
        assertEquals(track.getAlbumArtUri(), back.getAlbumArtUri());

        parcel = Parcel.obtain();
        // RadioTrack keeps the URL as its title and the station name as its artist. Its album art
        // URI is the album art path with id 0.
        new RadioTrack("http://127.0.0.1/x", "Station").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        RadioTrack radio = RadioTrack.CREATOR.createFromParcel(parcel);
        assertEquals("http://127.0.0.1/x", radio.getTitle());
        assertEquals("Station", radio.getArtist());
        assertEquals("content://media/external/audio/albumart/0", radio.getAlbumArtUri().toString());
    }

    @Test
    public void durationStrings() {
        // 125 s is 2 min 5 s, giving "02:05". 3725 s is 1 h 2 min 5 s, which adds an hours field.
        // Negative input gives "00:00".
        assertEquals("02:05", Utils.getDurationString(125));
        assertEquals("01:02:05", Utils.getDurationString(3725));
        assertEquals("00:00", Utils.getDurationString(-1));
    }

    @Test
    public void coverCacheLoadsTheAlbumPictureFromTheProvider() throws Exception {
        // A bundled MP3 resource is copied into its own folder and indexed, and its "Art Album"
        // row supplies the album_id for the art URI.
        File art = new File(tmp.newFolder("art"), "art.mp3");
        java.nio.file.Files.copy(getClass().getResourceAsStream("/audio/art.mp3"), art.toPath());
        TestMedia.media(art.getParentFile());
        Cursor c = loader.loadAlbumTracksCursor(new ArrayList<String>(), "Art Album");
        c.moveToFirst();
        long albumId = c.getLong(c.getColumnIndex("album_id"));
        c.close();
        // Only the album id matters for the Track built here, since only its art URI is used.
        android.net.Uri uri = new Track(0, 1, 0, "", 0, "", 0, "", (int) albumId, "", 0, "").getAlbumArtUri();
        final Bitmap[] shown = new Bitmap[1];
        final BitmapWorkerTask[] task = new BitmapWorkerTask[1];
        Context context = RuntimeEnvironment.getApplication();
        // The callback records the bitmap delivered and keeps the task reference that loadBitmap
        // stores through it.
        BitmapWorkerTask.loadBitmap(context, uri,
                new LoadingCallback() {
                    public void setImageBitmap(Bitmap bitmap) {
                        shown[0] = bitmap;
                    }

                    public BitmapWorkerTask getBitmapWorkerTask() {
                        return task[0];
                    }

                    public void setBitmapWorkerTask(BitmapWorkerTask t) {
                        task[0] = t;
                    }
                });
        // Once a bitmap has been shown, Dcache must hold an entry under the URI's string form when
        // looked up with 512.
        TestMedia.await(() -> shown[0] != null);
        assertNotNull(Dcache.getInstance().get(uri.toString(), 512));
    }
}
