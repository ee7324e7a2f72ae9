/*
 * Holds one album row's index, id and name; getAlbumArtUri builds the MediaStore album-art content
 * URI by appending the id, so it needs no query.
 */
package com.ixnovel.jk.CursorLoader.media;

import android.net.Uri;

/**
 * A distinct album of the library.
 */
public class Album {
    private int index;
    private long id;
    private String name;

    public Album(int index, long id, String name) {
        this.index = index;
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Uri getAlbumArtUri() {
        return Uri.parse("content://media/external/audio/albumart/" + id);
    }
}
