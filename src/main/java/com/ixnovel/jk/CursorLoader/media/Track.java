/*
 * Carries one track's MediaStore metadata and can be written to and rebuilt from a Parcel, so it
 * can be passed in a Bundle or Intent. Tracks are built by one of two constructors, the longer one
 * also setting the playlist play order. The setters return the same object so calls can be
 * chained.
 */
package com.ixnovel.jk.CursorLoader.media;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song of a list; index is its position in that list. Built from the columns of
 * MediaColumns.TrackColumn (and PLAY_ORDER for playlist members).
 */
public class Track implements Parcelable {
    /**
     * Required by Parcelable: createFromParcel rebuilds a Track through the Parcel constructor,
     * and newArray supplies typed arrays.
     */
    public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    protected int index;
    protected long id;
    protected int trackNo;
    protected String title;
    protected int duration;
    protected String artist;
    protected int artistId;
    protected String album;
    protected long albumId;
    protected String composer;
    protected int year;
    protected String path;
    /**
     * Left at 0 unless the playlist-member constructor is used.
     */
    protected int playOrder;

    /**
     * Leaves every field at its default; subclasses such as EmptyTrack set only the fields they
     * need.
     */
    public Track() {
    }

    /**
     * albumId arrives as an int and is widened to the long field.
     */
    public Track(int index, long id, int trackNo, String title, int duration, String artist, int artistId,
                 String album, int albumId, String composer, int year, String path) {
        this.index = index;
        this.id = id;
        this.trackNo = trackNo;
        this.title = title;
        this.duration = duration;
        this.artist = artist;
        this.artistId = artistId;
        this.album = album;
        this.albumId = albumId;
        this.composer = composer;
        this.year = year;
        this.path = path;
    }

    public Track(int index, long id, int trackNo, String title, int duration, String artist, int artistId,
                 String album, int albumId, String composer, int year, String path, int playOrder) {
        this(index, id, trackNo, title, duration, artist, artistId, album, albumId, composer, year, path);
        this.playOrder = playOrder;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one must be
     * mirrored in the other, or every later field is read from the wrong bytes.
     */
    protected Track(Parcel in) {
        index = in.readInt();
        id = in.readLong();
        trackNo = in.readInt();
        title = in.readString();
        duration = in.readInt();
        artist = in.readString();
        artistId = in.readInt();
        album = in.readString();
        albumId = in.readLong();
        composer = in.readString();
        year = in.readInt();
        path = in.readString();
        playOrder = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeLong(id);
        dest.writeInt(trackNo);
        dest.writeString(title);
        dest.writeInt(duration);
        dest.writeString(artist);
        dest.writeInt(artistId);
        dest.writeString(album);
        dest.writeLong(albumId);
        dest.writeString(composer);
        dest.writeInt(year);
        dest.writeString(path);
        dest.writeInt(playOrder);
    }

    /**
     * 0 because a Track holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getIndex() {
        return index;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns this, so calls chain, as in setTitle(t).setArtist(a).
     */
    public Track setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getArtist() {
        return artist;
    }

    public Track setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    /**
     * Boxes the int field, so the result is never null.
     */
    public Integer getDuration() {
        return duration;
    }

    public String getAlbum() {
        return album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getPath() {
        return path;
    }

    /**
     * Never null: the MediaStore album art of albumId, also for albumId 0.
     */
    public Uri getAlbumArtUri() {
        return Uri.parse("content://media/external/audio/albumart/" + albumId);
    }
}
