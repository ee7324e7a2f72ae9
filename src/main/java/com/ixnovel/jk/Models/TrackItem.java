/*
 * Wraps one adapter row: type tells the kind of row, and each single-item constructor sets one of
 * track, genre or playlist, leaving the others null. The list constructor sets only trackList and
 * leaves type at 0.
 */
package com.ixnovel.jk.Models;

import com.ixnovel.jk.CursorLoader.media.Genre;
import com.ixnovel.jk.CursorLoader.media.Playlist;
import com.ixnovel.jk.CursorLoader.media.Track;

import java.util.List;

public class TrackItem {

    public Track track;
    public Genre genre;
    public Playlist playlist;
    public List<Track> trackList;
    public int type;

    public TrackItem(int type, Track track) {
        this.type=type;
        this.track = track;
    }
    public TrackItem(int type, Genre genre) {
        this.type=type;
        this.genre = genre;
    }
    public TrackItem(int type, Playlist playlist) {
        this.type=type;
        this.playlist = playlist;
    }
    public TrackItem(List<Track>trackList){
        this.trackList=trackList;
    }
}
