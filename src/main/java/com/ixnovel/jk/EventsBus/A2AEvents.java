/*
 * Event payload that wraps exactly one media item. Each constructor sets one of the five public
 * fields and leaves the other four null, so a receiver can tell the item's kind by which field is
 * non-null.
 */
package com.ixnovel.jk.EventsBus;

import com.ixnovel.jk.CursorLoader.media.Album;
import com.ixnovel.jk.CursorLoader.media.Artist;
import com.ixnovel.jk.CursorLoader.media.Genre;
import com.ixnovel.jk.CursorLoader.media.Playlist;
import com.ixnovel.jk.CursorLoader.media.Track;

public class A2AEvents {
    public Track track;
    public Artist artist;
    public Album album;
    public Playlist playlist;
    public Genre genre;

    public A2AEvents(Track track) {
        this.track = track;
    }

    public A2AEvents(Artist artist) {
        this.artist = artist;
    }

    public A2AEvents(Album album) {
        this.album = album;
    }

    public A2AEvents(Playlist playlist) {
        this.playlist = playlist;
    }

    public A2AEvents(Genre genre) {
        this.genre = genre;
    }
}
