/*
 * Column name constants for MediaStore audio queries, one nested interface per kind of row. Each
 * COLUMNS array is a ready projection. MediaCursorLoader passes the track, playlist member and
 * genre member arrays to its queries and builds its folder filters from their PATH column. The
 * order inside COLUMNS, not the order the constants are declared in, decides each column's index
 * in the resulting Cursor.
 */
package com.ixnovel.jk.CursorLoader;

public interface MediaColumns {
    interface TrackColumn {
        String ID = "_id";
        String TRACK = "track";
        String TITLE = "title";
        String DURATION = "duration";

        String ARTIST = "artist";
        String ARTIST_ID = "artist_id";

        String ALBUM = "album";
        String ALBUM_ID = "album_id";

        String COMPOSER = "composer";
        String YEAR = "year";
        /**
         * The file path column; the loaders match it with LIKE patterns to limit results to chosen
         * folders.
         */
        String PATH = "_data";
        String DisplayName = "_display_name";

        // READABLE COLUMNS
        String[] COLUMNS = {ID, TRACK, TITLE, DURATION, ARTIST, ARTIST_ID,
                ALBUM, ALBUM_ID, COMPOSER, YEAR, PATH, DisplayName};
    }

    interface AlbumColumn {
        String ID = "_id";
        String COUNT = "numsongs";
        String ALBUM = "album";
        String ARTIST = "artist";
        String ART = "album_art";

        /**
         * COUNT is declared second but listed last, so it is at index 4 in a cursor built from
         * this projection.
         */
        String[] COLUMNS = {ID, ALBUM, ARTIST, ART, COUNT};
    }

    interface ArtistColumn {
        String ID = "_id";
        String NAME = "artist";
        String ALBUM_COUNT = "number_of_albums";
        String TRACK_COUNT = "number_of_tracks";
        String KEY = "artist_key";

        /**
         * KEY sits at index 2 here, ahead of both counts, unlike its declaration order.
         */
        String[] COLUMNS = {ID, NAME, KEY, ALBUM_COUNT, TRACK_COUNT};
    }

    interface GenreColumn {
        String ID = "_id";
        String NAME = "name";

        String[] COLUMNS = {ID, NAME};
    }

    interface GenreMemberColumn {
        String ID = "_id";
        String TRACK = "track";
        String TITLE = "title";
        String DURATION = "duration";

        String ARTIST = "artist";
        String ARTIST_ID = "artist_id";

        String ALBUM = "album";
        String ALBUM_ID = "album_id";

        String COMPOSER = "composer";
        String YEAR = "year";
        String PATH = "_data";
        /**
         * The same eleven columns as TrackColumn.COLUMNS, without the display name.
         */
        String[] COLUMNS = {ID, TRACK, TITLE, DURATION, ARTIST, ARTIST_ID,
                ALBUM, ALBUM_ID, COMPOSER, YEAR, PATH};
    }

    interface PlaylistColumn {
        String ID = "_id";
        String NAME = "name";
        String DATE_ADDED = "date_added";
        String DATE_MODIFIED = "date_modified";

        String[] COLUMNS = {ID, NAME, DATE_ADDED, DATE_MODIFIED};
    }

    interface PlaylistMemberColumn {
        String ID = "_id";
        String TRACK = "track";
        String TITLE = "title";
        String DURATION = "duration";

        String ARTIST = "artist";
        String ARTIST_ID = "artist_id";

        String ALBUM = "album";
        String ALBUM_ID = "album_id";

        String COMPOSER = "composer";
        String YEAR = "year";
        String PATH = "_data";

        String PLAY_ORDER = "play_order";
        /**
         * PLAY_ORDER is appended after the eleven columns that GenreMemberColumn also uses, so it
         * is at index 11.
         */
        String[] COLUMNS = {ID, TRACK, TITLE, DURATION, ARTIST, ARTIST_ID,
                ALBUM, ALBUM_ID, COMPOSER, YEAR, PATH, PLAY_ORDER};
    }
}
