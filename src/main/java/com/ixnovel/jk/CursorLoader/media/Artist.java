package com.ixnovel.jk.CursorLoader.media;

import android.net.Uri;

/**
 * A distinct artist of the library; the image is the album art of the artist's first album.
 */
public class Artist {
    private int index;
    private long id;
    private String artist;
    private long albumId;

    public Artist(int index, long id, String artist, long albumId) {
        this.index = index;
        this.id = id;
        this.artist = artist;
        this.albumId = albumId;
    }

    public String getArtist() {
        return artist;
    }

    public Uri getImageUri() {
        return Uri.parse("content://media/external/audio/albumart/" + albumId);
    }
}
