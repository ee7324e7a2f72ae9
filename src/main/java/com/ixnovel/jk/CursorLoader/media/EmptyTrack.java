package com.ixnovel.jk.CursorLoader.media;

/**
 * Placeholder tile of the cover flow when a list is empty.
 */
public class EmptyTrack extends Track {
    public EmptyTrack() {
        title = "";
        artist = "";
    }
}
