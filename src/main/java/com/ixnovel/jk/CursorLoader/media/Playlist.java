/*
 * Holds one playlist row plus two values filled in later: the member count, through setNb, and the
 * album-art URIs that callers add to the list returned by getImages.
 */
package com.ixnovel.jk.CursorLoader.media;

import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * A MediaStore playlist; nb is its member count and images the album art of its members.
 */
public class Playlist {
    private int index;
    private long id;
    private String name;
    private long dateAdded;
    private long dateModified;
    private int nb;
    /**
     * Created once and returned live by getImages, so callers add to it in place; it starts empty.
     */
    private List<Uri> images = new ArrayList<>();

    public Playlist(int index, long id, String name, long dateAdded, long dateModified) {
        this.index = index;
        this.id = id;
        this.name = name;
        this.dateAdded = dateAdded;
        this.dateModified = dateModified;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNb() {
        return nb;
    }

    public void setNb(int nb) {
        this.nb = nb;
    }

    public List<Uri> getImages() {
        return images;
    }

    /**
     * Members content URI on the external volume for this id, used to query the playlist's tracks.
     */
    public Uri getUri() {
        return MediaStore.Audio.Playlists.Members.getContentUri("external", id);
    }
}
