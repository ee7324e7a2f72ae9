/*
 * Event payload wrapping a single Track reference given at construction.
 */
package com.ixnovel.jk.EventsBus;

import com.ixnovel.jk.CursorLoader.media.Track;

public class PlayerInfos {

    public Track track;

    public PlayerInfos( Track mp3track) {

        this.track = mp3track;

    }

}
