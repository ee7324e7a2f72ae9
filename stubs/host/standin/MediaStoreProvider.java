// Stand-in for the device's MediaStore audio provider (authority "media"), which does not exist
// on the host. Test-only: register it with Robolectric.setupContentProvider(MediaStoreProvider.class,
// "media") and fill it with scan(folder). Own code: an in-memory SQLite database with the
// audio, playlists, playlist members, genres and genre members tables the app queries.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps an in-memory SQLite audio library that scan fills by walking a folder recursively in
 * sorted name order, reading each file's tags with jaudiotagger and upserting one audio row per
 * absolute path, with artist, album and genre names mapped to ids in their own tables. onCreate
 * must run first, since it registers the uri patterns and builds the schema that every other
 * method uses. Each query first removes rows whose files no longer exist, then maps the uri to a
 * table or member view and binds the uri's id ahead of the caller's selection arguments. Inserts
 * and deletes cover playlists and their members, and deleting playlists also clears members left
 * without a playlist. Album art is read again from the album's tracks on each open and written to
 * a temporary file that replaces the previous one for that album.
 */
public class MediaStoreProvider extends ContentProvider {
    public static final String UNKNOWN = "<unknown>";
    private static final Uri ROOT = Uri.parse("content://media");
    private static final int MEDIA = 1, MEDIA_ID = 2, PLAYLISTS = 3, PLAYLIST_MEMBERS = 4,
            GENRES = 5, GENRE_MEMBERS = 6, ALBUMART = 7;
    private static final String AUDIO_COLS = "track, title, duration, artist, artist_id, album, "
            + "album_id, composer, year, _data, _display_name, is_music";

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final Map<Long, File> artFiles = new HashMap<>();
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        matcher.addURI("media", "external/audio/media", MEDIA);
        matcher.addURI("media", "external/audio/media/#", MEDIA_ID);
        matcher.addURI("media", "external/audio/playlists", PLAYLISTS);
        matcher.addURI("media", "external/audio/playlists/#/members", PLAYLIST_MEMBERS);
        matcher.addURI("media", "external/audio/genres", GENRES);
        matcher.addURI("media", "external/audio/genres/#/members", GENRE_MEMBERS);
        matcher.addURI("media", "external/audio/albumart/#", ALBUMART);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, "
                + "artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, track INTEGER, "
                + "year INTEGER, composer TEXT, duration INTEGER, _data TEXT UNIQUE, "
                + "_display_name TEXT, is_music INTEGER, mime_type TEXT)");
        for (String names : new String[]{"artists", "albums", "genres"}) {
            db.execSQL("CREATE TABLE " + names + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        }
        db.execSQL("CREATE TABLE genre_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "genre_id INTEGER, audio_id INTEGER)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
        // Member views: one row per member joined with its track, so the app's selections on
        // audio columns (_data, is_music, ...) and projections like count(*) work as on a device.
        db.execSQL("CREATE VIEW playlist_view AS SELECT m._id AS _id, playlist_id, audio_id, "
                + "play_order, " + AUDIO_COLS + " FROM playlist_members m JOIN audio a ON a._id = audio_id");
        db.execSQL("CREATE VIEW genre_view AS SELECT a._id AS _id, genre_id, " + AUDIO_COLS
                + " FROM genre_members g JOIN audio a ON a._id = g.audio_id");
        return true;
    }

    /**
     * Adds (or refreshes, keeping the _id) one audio row for every file under folder that
     * jaudiotagger can read; other files are skipped.
     */
    public synchronized void scan(File folder) {
        synchronized (artFiles) {
            artFiles.clear();
        }
        walk(folder);
        getContext().getContentResolver().notifyChange(ROOT, null);
    }

    private void walk(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isDirectory()) walk(f); else addFile(f);
            }
        }
    }

    private void addFile(File f) {
        AudioFile audio;
        try {
            audio = AudioFileIO.read(f);
        } catch (Exception | LinkageError e) {
            return;
        }
        Tag tag = audio.getTag();
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        String artist = or(field(tag, FieldKey.ARTIST), UNKNOWN);
        String album = or(field(tag, FieldKey.ALBUM), UNKNOWN);
        ContentValues cv = new ContentValues();
        cv.put("title", or(field(tag, FieldKey.TITLE), dot > 0 ? name.substring(0, dot) : name));
        cv.put("artist", artist);
        cv.put("artist_id", nameId("artists", artist));
        cv.put("album", album);
        cv.put("album_id", nameId("albums", album));
        cv.put("track", number(field(tag, FieldKey.TRACK)));
        cv.put("year", number(field(tag, FieldKey.YEAR)));
        cv.put("composer", field(tag, FieldKey.COMPOSER));
        cv.put("duration", duration(audio.getAudioHeader()));
        cv.put("_data", f.getAbsolutePath());
        cv.put("_display_name", name);
        cv.put("is_music", 1);
        String[] path = {f.getAbsolutePath()};
        if (db.update("audio", cv, "_data=?", path) == 0) {
            db.insert("audio", null, cv);
        }
        long id = longFor("SELECT _id FROM audio WHERE _data=?", path);
        db.delete("genre_members", "audio_id=?", new String[]{String.valueOf(id)});
        String genre = field(tag, FieldKey.GENRE);
        if (!genre.isEmpty()) {
            ContentValues member = new ContentValues();
            member.put("genre_id", nameId("genres", genre));
            member.put("audio_id", id);
            db.insert("genre_members", null, member);
        }
    }

    private static String field(Tag tag, FieldKey key) {
        try {
            String s = tag == null ? null : tag.getFirst(key);
            return s == null ? "" : s.trim();
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String or(String s, String fallback) {
        return s.isEmpty() ? fallback : s;
    }

    /** Leading digits of "3/12" or "2001-05-02"; 0 when there are none. */
    private static int number(String s) {
        int end = 0;
        while (end < s.length() && end < 9 && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(s.substring(0, end));
    }

    /** Milliseconds, from the precise length where the header has one, else whole seconds. */
    private static long duration(AudioHeader header) {
        if (header == null) return 0;
        try {
            double secs = header.getPreciseTrackLength();
            if (secs > 0) return Math.round(secs * 1000);
        } catch (RuntimeException e) {
            // fall back to whole seconds
        }
        return header.getTrackLength() * 1000L;
    }

    /** The id of name in an artists/albums/genres table, added on first sight. */
    private long nameId(String table, String name) {
        String[] args = {name};
        long id = longFor("SELECT _id FROM " + table + " WHERE name=?", args);
        if (id >= 0) return id;
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        return db.insert(table, null, cv);
    }

    private long longFor(String sql, String[] args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String table;
        String key = null;
        dropMissing();
        switch (matcher.match(uri)) {
            case MEDIA: table = "audio"; break;
            case MEDIA_ID: table = "audio"; key = "_id"; break;
            case PLAYLISTS: table = "playlists"; break;
            case PLAYLIST_MEMBERS: table = "playlist_view"; key = "playlist_id"; break;
            case GENRES: table = "genres"; break;
            case GENRE_MEMBERS: table = "genre_view"; key = "genre_id"; break;
            default: throw new IllegalArgumentException("Unknown uri " + uri);
        }
        StringBuilder sql = new StringBuilder("SELECT ")
                .append(projection == null || projection.length == 0 ? "*" : String.join(", ", projection))
                .append(" FROM ").append(table);
        String where = where(uri, key, selection);
        if (where != null) sql.append(" WHERE ").append(where);
        if (sortOrder != null && !sortOrder.trim().isEmpty()) sql.append(" ORDER BY ").append(sortOrder);
        Cursor c = db.rawQuery(sql.toString(), args(uri, key, selectionArgs));
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * As a device's scanner does when a deleted file's path is rescanned: a track whose file is
     * gone is no longer listed, in the library or in its genre and playlists.
     */
    private void dropMissing() {
        List<String> gone = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT _data FROM audio", null)) {
            while (c.moveToNext()) {
                if (!new File(c.getString(0)).exists()) gone.add(c.getString(0));
            }
        }
        for (String path : gone) db.delete("audio", "_data=?", new String[]{path});
    }

    /** "key=? AND (selection)", either part optional; the key's value is the uri's id segment. */
    private static String where(Uri uri, String key, String selection) {
        boolean hasSel = selection != null && !selection.trim().isEmpty();
        if (key == null) return hasSel ? selection : null;
        return key + "=?" + (hasSel ? " AND (" + selection + ")" : "");
    }

    private static String[] args(Uri uri, String key, String[] selectionArgs) {
        List<String> list = new ArrayList<>();
        if (key != null) list.add(idSegment(uri));
        if (selectionArgs != null) list.addAll(Arrays.asList(selectionArgs));
        return list.toArray(new String[0]);
    }

    /** The number in media/#, playlists/#/members, genres/#/members or albumart/#. */
    private static String idSegment(Uri uri) {
        List<String> seg = uri.getPathSegments();
        return "members".equals(seg.get(seg.size() - 1)) ? seg.get(seg.size() - 2) : seg.get(seg.size() - 1);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        switch (matcher.match(uri)) {
            case PLAYLISTS:
                id = db.insert("playlists", null, values);
                break;
            case PLAYLIST_MEMBERS:
                ContentValues cv = new ContentValues(values);
                cv.put("playlist_id", Long.parseLong(idSegment(uri)));
                id = db.insert("playlist_members", null, cv);
                break;
            default:
                // Inserting audio or genre rows throws in this stub, whereas the device's
                // MediaStore accepts inserts on those uris.
                throw new UnsupportedOperationException("Insert not supported on " + uri);
        }
        if (id < 0) return null;
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        switch (matcher.match(uri)) {
            case MEDIA:
                count = db.delete("audio", selection, selectionArgs);
                break;
            case MEDIA_ID:
                count = db.delete("audio", where(uri, "_id", selection), args(uri, "_id", selectionArgs));
                break;
            case PLAYLISTS:
                count = db.delete("playlists", selection, selectionArgs);
                db.execSQL("DELETE FROM playlist_members WHERE playlist_id NOT IN (SELECT _id FROM playlists)");
                break;
            case PLAYLIST_MEMBERS:
                count = db.delete("playlist_members", where(uri, "playlist_id", selection),
                        args(uri, "playlist_id", selectionArgs));
                break;
            default:
                throw new UnsupportedOperationException("Delete not supported on " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // In this stub an update changes nothing and always reports 0 rows, unlike the device's
        // MediaStore, which applies updates to its rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri gives null here, whereas the device's provider reports a MIME type for its
        // audio uris.
        return null;
    }

    /**
     * albumart/#: the embedded picture of the first track of that album that has one, read anew on
     * each open, so a picture saved into the file shows.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (matcher.match(uri) != ALBUMART) throw new FileNotFoundException(uri.toString());
        long albumId = Long.parseLong(idSegment(uri));
        File art;
        synchronized (artFiles) {
            art = artFiles.get(albumId);
            if (art != null) art.delete();
            art = writeArt(albumId);
            artFiles.put(albumId, art);
        }
        return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private File writeArt(long albumId) throws FileNotFoundException {
        List<String> paths = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT _data FROM audio WHERE album_id=? ORDER BY _id",
                new String[]{String.valueOf(albumId)})) {
            while (c.moveToNext()) paths.add(c.getString(0));
        }
        for (String path : paths) {
            try {
                Tag tag = AudioFileIO.read(new File(path)).getTag();
                Artwork artwork = tag == null ? null : tag.getFirstArtwork();
                byte[] data = artwork == null ? null : artwork.getBinaryData();
                if (data != null && data.length > 0) {
                    File file = File.createTempFile("albumart" + albumId + "-", ".img");
                    file.deleteOnExit();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(data);
                    }
                    return file;
                }
            } catch (Exception | LinkageError e) {
                // Unreadable file: try the album's next track.
            }
        }
        throw new FileNotFoundException("No album art for album " + albumId);
    }
}
