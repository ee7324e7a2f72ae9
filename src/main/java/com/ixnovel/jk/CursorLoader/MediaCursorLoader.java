package com.ixnovel.jk.CursorLoader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.ixnovel.jk.CursorLoader.media.Playlist;
import com.ixnovel.jk.CursorLoader.media.Track;

import java.util.ArrayList;
import java.util.List;

public class MediaCursorLoader {
    public static final Uri TRACK_URI = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    public static final Uri PLAYLIST_URI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

    public static final String NOTLikeString = MediaStore.Audio.Media.DATA + " NOT LIKE ?";
    /**
     * The folder filter clause; each folder pairs it with "_data NOT LIKE ?" to keep only files
     * directly inside that folder.
     */
    public static final String dataString = MediaStore.Audio.Media.DATA + " LIKE ?";
    public static final String dataGenreString = MediaColumns.GenreMemberColumn.PATH + " like ?";
    public static final String dataPlaylistString = MediaColumns.PlaylistMemberColumn.PATH + " like ?";

    public static final String searchAlbumString = MediaColumns.AlbumColumn.ALBUM + " like ?";
    public static final String searchArtistString = MediaColumns.ArtistColumn.NAME + " like ?";


    /**
     * stringOR joins the per-folder branches and is also the text cut off the end once the loop is
     * done.
     */
    public static final String stringAND = " AND ";
    public static final String stringOR = " OR ";


    public static final String searchAlbumTracksString = MediaColumns.TrackColumn.ALBUM + "=?";
    public static final String searchArtistTracksString = MediaColumns.TrackColumn.ARTIST + "=?";

    /**
     * Static and set by the constructor; the Cursor-fetching methods and the count methods query
     * through it.
     */
    private static ContentResolver contentResolver;
    private static Context mContext;

    private static MediaCursorLoader mediaCursorLoader;

    /**
     * Lazily created and not synchronized; the Context from the first call is kept and later
     * arguments are ignored.
     */
    public static MediaCursorLoader getInstance(Context c) {
        if (mediaCursorLoader == null) {
            mediaCursorLoader = new MediaCursorLoader(c);
        }
        return mediaCursorLoader;
    }

    /**
     * Writes the static fields on every construction, so a directly built instance replaces the
     * Context and resolver the shared one uses.
     */
    public MediaCursorLoader(Context c) {
        mContext = c;
        contentResolver = c.getContentResolver();
    }


    /**
     * Only entries flagged as music, sorted by path so tracks of the same folder come out next to
     * each other.
     */
    public CursorLoader loadFolders() {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        final String[] songs_PROJECTION = new String[]{
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA};


        String sSelection = MediaStore.Audio.Media.IS_MUSIC + "!= 0";
        String sortOrder = MediaColumns.TrackColumn.PATH + " ASC";
        return new CursorLoader(
                mContext,
                uri,
                songs_PROJECTION,
                sSelection, null, sortOrder);

    }

    public CursorLoader loadTracks(List<String> stringList) {
        // GET ALL TRACKS ORDERED BY ARTIST ASC
        String sortOrder = MediaColumns.TrackColumn.ARTIST + " " + "ASC";
        return new CursorLoader(mContext,
                TRACK_URI,
                MediaColumns.TrackColumn.COLUMNS,
                getTracksSelection(stringList),
                getTracksSelectionArgs(stringList),
                sortOrder);
    }

    /**
     * Prefixing the first projection column with DISTINCT makes the generated SELECT return each
     * artist and artist id pair once.
     */
    public CursorLoader loadArtists(List<String> stringList) {
        return new CursorLoader(mContext,
                TRACK_URI,
                new String[]{"DISTINCT " + MediaColumns.TrackColumn.ARTIST,
                        MediaColumns.TrackColumn.ARTIST_ID},
                getTracksSelection(stringList),
                getTracksSelectionArgs(stringList),
                MediaColumns.TrackColumn.ARTIST + " ASC");
    }

    public CursorLoader loadAlbums(List<String> stringList) {
        return new CursorLoader(mContext,
                TRACK_URI,
                new String[]{"DISTINCT " + MediaColumns.TrackColumn.ALBUM,
                        MediaColumns.TrackColumn.ALBUM_ID},
                getTracksSelection(stringList),
                getTracksSelectionArgs(stringList),
                MediaColumns.TrackColumn.ALBUM + " ASC");
    }

    /**
     * Passing null as the sort order leaves the row order to the provider.
     */
    public CursorLoader loadArtistTracks(List<String> stringList, String string) {
        return new CursorLoader(mContext,
                TRACK_URI,
                MediaColumns.TrackColumn.COLUMNS,
                getArtistTracksSelection(stringList),
                getArtistTracksSelectionArgs(stringList, string),
                null);
    }

    public CursorLoader loadAlbumTracks(List<String> stringList, String string) {
        return new CursorLoader(mContext,
                TRACK_URI,
                MediaColumns.TrackColumn.COLUMNS,
                getAlbumTracksSelection(stringList),
                getAlbumTracksSelectionArgs(stringList, string),
                null);
    }

    /**
     * pID selects which playlist's members URI on the external volume is queried.
     */
    public CursorLoader loadPlaylistTracks(List<String> stringList, Long pID) {
        return new CursorLoader(mContext,
                MediaStore.Audio.Playlists.Members.getContentUri("external", pID),
                MediaColumns.PlaylistMemberColumn.COLUMNS,
                getPlaylistTracksSelection(stringList),
                getPlaylistTracksSelectionArgs(stringList),
                null);
    }

    public CursorLoader loadGenreTracks(List<String> stringList, Long pID) {
        return new CursorLoader(mContext,
                MediaStore.Audio.Genres.Members.getContentUri("external", pID),
                MediaColumns.GenreMemberColumn.COLUMNS,
                getGenreTracksSelection(stringList),
                getGenreTracksSelectionArgs(stringList),
                null);
    }


    // SELECTION STATEMENTS
    public String getTracksSelection(List<String> list) {
        StringBuilder sb = new StringBuilder();
        // Each folder adds "_data LIKE ? AND _data NOT LIKE ? OR ". AND binds tighter than OR, so
        // every pair is one branch. With "/m/a/" the args are "/m/a/%" and "/m/a/%/%", so
        // "/m/a/x.mp3" matches while "/m/a/b/x.mp3" is excluded.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                sb.append(dataString).append(" AND ").append("_data NOT LIKE ?").append(stringOR);
            }
            // Cuts the trailing " OR " left by the last loop pass; the list is non-empty here, so
            // lastIndexOf finds it.
            sb.delete(sb.lastIndexOf(stringOR), sb.lastIndexOf(stringOR) + stringOR.length());
        } else {
            // With no folders there are no placeholders, which matches the empty array from
            // getTracksSelectionArgs.
            sb.append(MediaStore.Audio.Media.IS_MUSIC).append("!= 0");
        }
        return sb.toString();
    }

    /**
     * Two args per folder, in the same order as the two placeholders in each clause; this must
     * stay in step with getTracksSelection. For "/m/a/" it adds "/m/a/%" and "/m/a/%/%".
     */
    public String[] getTracksSelectionArgs(List<String> list) {
        ArrayList<String> args = new ArrayList<String>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                args.add(list.get(i) + "%");
                args.add(list.get(i) + "%/%");
            }
        }
        return args.toArray(new String[args.size()]);
    }

    /**
     * Same folder filter as getTracksSelection, plus an exact artist match inside every OR
     * branch.
     */
    private String getArtistTracksSelection(List<String> list) {
        // Every branch carries three placeholders: folder match, subfolder exclusion and artist.
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                sb.append(dataString)
                        .append(" AND ").append("_data NOT LIKE ?").append(" AND " + MediaStore.Audio.Media.ARTIST + "=?")
                        .append(stringOR);
            }
            sb.delete(sb.lastIndexOf(stringOR), sb.lastIndexOf(stringOR) + stringOR.length());
        } else {
            // Without folders the path placeholder gets "%", so only the artist filters; unlike
            // getTracksSelection, this has no IS_MUSIC condition.
            sb.append(dataString).append(" AND " + MediaStore.Audio.Media.ARTIST + "=?");
        }
        return sb.toString();
    }

    /**
     * For folders "/m/a/" and "/m/b/" and artist "X" this yields "/m/a/%", "/m/a/%/%", "X",
     * "/m/b/%", "/m/b/%/%", "X"; for no folders it yields "%", "X".
     */
    private String[] getArtistTracksSelectionArgs(List<String> list, String s) {
        ArrayList<String> args = new ArrayList<String>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                args.add(list.get(i) + "%");
                args.add(list.get(i) + "%/%");
                args.add(s);
            }
        } else {
            args.add("%");
            args.add(s);
        }
        return args.toArray(new String[args.size()]);
    }

    /**
     * Same shape as getArtistTracksSelection with the album column in place of artist; its args
     * come from getAlbumTracksSelectionArgs.
     */
    private String getAlbumTracksSelection(List<String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                sb.append(dataString)
                        .append(" AND ").append("_data NOT LIKE ?").append(" AND " + MediaStore.Audio.Media.ALBUM + "=?")
                        .append(stringOR);
            }
            sb.delete(sb.lastIndexOf(stringOR), sb.lastIndexOf(stringOR) + stringOR.length());
        } else {
            sb.append(dataString)
                    .append(" AND " + MediaStore.Audio.Media.ALBUM + "=?");
        }
        return sb.toString();
    }

    /**
     * Three args per folder in branch order, or "%" and the album when there are no folders.
     */
    private String[] getAlbumTracksSelectionArgs(List<String> list, String s) {
        ArrayList<String> args = new ArrayList<String>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                args.add(list.get(i) + "%");
                args.add(list.get(i) + "%/%");
                args.add(s);
            }

        } else {
            args.add("%");
            args.add(s);
        }
        return args.toArray(new String[args.size()]);
    }


    /**
     * Matches folders on the playlist members' path column; with no folders the single placeholder
     * receives "%" and every member passes.
     */
    private String getPlaylistTracksSelection(List<String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                sb.append(dataPlaylistString)
                        .append(" AND ").append("_data NOT LIKE ?").append(stringOR);
            }
            sb.delete(sb.lastIndexOf(stringOR), sb.lastIndexOf(stringOR) + stringOR.length());
        } else {
            sb.append(dataPlaylistString);
        }
        return sb.toString();
    }

    /**
     * Two args per folder, or one "%" for the single placeholder of the empty case.
     */
    private String[] getPlaylistTracksSelectionArgs(List<String> list) {
        ArrayList<String> args = new ArrayList<String>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                args.add(list.get(i) + "%");
                args.add(list.get(i) + "%/%");
            }
        } else {
            args.add("%");
        }
        return args.toArray(new String[args.size()]);
    }

    /**
     * Same as the playlist selection but on the genre members' path column.
     */
    private String getGenreTracksSelection(List<String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                sb.append(dataGenreString)
                        .append(" AND ").append("_data NOT LIKE ?").append(stringOR);
            }
            sb.delete(sb.lastIndexOf(stringOR), sb.lastIndexOf(stringOR) + stringOR.length());
        } else {
            sb.append(dataGenreString);
        }
        return sb.toString();
    }

    /**
     * Mirrors getGenreTracksSelection: two args per folder, or "%" alone.
     */
    private String[] getGenreTracksSelectionArgs(List<String> list) {
        ArrayList<String> args = new ArrayList<String>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                args.add(list.get(i) + "%");
                args.add(list.get(i) + "%/%");
            }
        } else {
            args.add("%");
        }
        return args.toArray(new String[args.size()]);
    }

    // CURSOR FETCHING
    public Cursor loadArtistTracksCursor(List<String> list, String string) {
        // Unlike the CursorLoader variants, this runs the query at once on the calling thread, and
        // the caller owns and must close the returned Cursor.
        return contentResolver.query(
                TRACK_URI,
                MediaColumns.TrackColumn.COLUMNS,
                getArtistTracksSelection(list),
                getArtistTracksSelectionArgs(list, string),
                null);
    }

    public Cursor loadAlbumTracksCursor(List<String> list, String string) {
        return contentResolver.query(
                TRACK_URI,
                MediaColumns.TrackColumn.COLUMNS,
                getAlbumTracksSelection(list),
                getAlbumTracksSelectionArgs(list, string),
                null);
    }

    public Cursor loadPlaylistTracksCursor(List<String> list, Long mID) {
        return contentResolver.query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", mID),
                MediaColumns.PlaylistMemberColumn.COLUMNS,
                getPlaylistTracksSelection(list),
                getPlaylistTracksSelectionArgs(list),
                null);
    }

    public Cursor loadGenreTracksCursor(List<String> list, Long mID) {
        return contentResolver.query(
                MediaStore.Audio.Genres.Members.getContentUri("external", mID),
                MediaColumns.GenreMemberColumn.COLUMNS,
                getGenreTracksSelection(list),
                getGenreTracksSelectionArgs(list),
                null);
    }


    // ______________________________________________ PLAYLIST GET TRACKS NUMBER ______________________________________________
    public int getTracksNumberByPlaylist(long playlistId) {

        // Returns the count of member rows flagged as music; a null cursor or any exception gives
        // 0.
        Cursor cursor = null;
        try {

            int count = 0;
            // Only this count filters on IS_MUSIC; the genre count below takes every member row.
            String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0 ";
            cursor = contentResolver.query(
                    MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                    MediaColumns.PlaylistMemberColumn.COLUMNS, selection, null, null);

            if (cursor != null) {
                count = cursor.getCount();
            }
            return count;
        } catch (Exception ex) {
            return 0;
        } finally {
            // The finally block closes the cursor on every path, including after the return inside
            // try has produced its value.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

    }

    // ______________________________________________ GENRE GET TRACKS NUMBER ______________________________________________
    public int getTracksNumberByGenre(long genreId) {

        // Counts every member row of the genre; failures print a stack trace and return 0.
        Cursor cursor = null;
        try {
            int count = 0;

            cursor = contentResolver.query(
                    MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                    MediaColumns.GenreMemberColumn.COLUMNS, null, null, null);

            if (cursor != null) {
                count = cursor.getCount();
            }

            return count;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    // CREATE PLAYLIST
    public Long createPlaylist(String name) {
        // Stays -1 when a playlist with this name already exists or when any step throws.
        long playlistId = -1;

        Cursor cursor = null;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            String strPlaylistName = MediaStore.Audio.Playlists.NAME;
            String strSelection = strPlaylistName + "=?";
            String[] selectionArgs = {name};
            String[] proj = {strPlaylistName};
            // Looks up playlists whose name equals the argument; any match skips the insert.
            cursor = resolver.query(PLAYLIST_URI, proj, strSelection, selectionArgs, null);
            int count = 0;
            if (cursor != null) {
                count = cursor.getCount();
            }

            if (count <= 0) {
                ContentValues cv = new ContentValues(1);
                cv.put(MediaStore.Audio.Playlists.NAME, name);
                cv.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis());
                cv.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis());

                Uri playlistUri = resolver.insert(PLAYLIST_URI, cv);
                // The new id is the last path segment of the inserted row's URI, for example 42
                // from a URI ending in "/42". A null insert result makes parseLong throw, and the
                // catch then leaves -1.
                playlistId = Long.parseLong(playlistUri != null ? playlistUri.getLastPathSegment() : null);
            }

            // Runs even when the name already existed and nothing was inserted.
            resolver.notifyChange(Uri.parse("content://media"), null);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return playlistId;
    }

    // DELETE PLAYLIST
    public Boolean deletePlaylist(Long playlistID) {
        Boolean deleted = false;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            String where = MediaStore.Audio.Playlists._ID + "=?";
            String[] whereVal = {String.valueOf(playlistID)};
            // True when at least one playlist row with this id was deleted; an exception leaves
            // false.
            deleted = resolver.delete(PLAYLIST_URI, where, whereVal) == 0 ? false : true;

            resolver.notifyChange(Uri.parse("content://media"), null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return deleted;
    }

    /**
     * Appends the track after the current rows: a count of 3 from playlist.getUri() gives play
     * order 4. The row is inserted into the members URI built from playlist.getId(). Returns true
     * only when the insert returns a URI.
     */
    public Boolean addTrackToPlaylist(Playlist playlist, Track track) {
        Boolean added = false;

        Cursor cursor = null;
        try {

            ContentResolver resolver = mContext.getContentResolver();
            Uri playlistUri = playlist.getUri();
            int count = 0;

            String[] projection = {"count(*)"};
            cursor = resolver.query(playlistUri, projection, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // Reads the single count(*) value from the first row.
                count = cursor.getInt(0);
                ContentValues cv = new ContentValues(1);
                cv.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, count + 1);
                cv.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, track.getId());
                Uri addTrackUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getId());
                Uri insertRes = resolver.insert(addTrackUri, cv);

                added = insertRes != null ? true : false;
                resolver.notifyChange(Uri.parse("content://media"), null);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return added;
    }

    /**
     * Deletes rows of playlist.getUri() whose members _ID equals id. Returns true when at least
     * one row went, and false when none matched or an exception occurred.
     */
    public Boolean removeTrackFromPlaylist(Playlist playlist, Long id) {
        Boolean removed = false;
        try {

            ContentResolver resolver = mContext.getContentResolver();
            Uri playlistUri = playlist.getUri();
            String selection = MediaStore.Audio.Playlists.Members._ID + "=?";
            String[] selectionVal = {String.valueOf(id)};
            removed = resolver.delete(playlistUri, selection, selectionVal) == 0 ? false : true;
            resolver.notifyChange(Uri.parse("content://media"), null);


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return removed;

    }

}
