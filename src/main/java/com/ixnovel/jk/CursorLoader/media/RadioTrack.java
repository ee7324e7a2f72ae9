/*
 * A Track subtype that carries only a title and an artist, and always sets albumId to 0. It can be
 * sent through an Android Parcel: the Parcel constructor reads the superclass data first and then
 * title and artist, the same order that writeToParcel writes them.
 */
package com.ixnovel.jk.CursorLoader.media;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioTrack extends Track {
    public static final Parcelable.Creator<RadioTrack> CREATOR = new Parcelable.Creator<RadioTrack>()
    {
        @Override
        public RadioTrack createFromParcel(Parcel in)
        {
            return new RadioTrack(in);
        }

        @Override
        public RadioTrack[] newArray(int size)
        {
            return new RadioTrack[size];
        }
    };
    public RadioTrack(Parcel parcel)
    {
        super(parcel);
        // These reads must come after super(parcel) and keep the title-then-artist order of
        // writeToParcel, or each value lands in the wrong field.
        title = parcel.readString();
        artist = parcel.readString();
        albumId = 0;
    }

    public RadioTrack(String mtitle, String martist) {
        title = mtitle;
        artist = martist;
        albumId = 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        super.writeToParcel(parcel, i);

        parcel.writeString(title);
        parcel.writeString(artist);
    }
    /**
     * The four overrides below only delegate to Track and add no behaviour.
     */
    @Override
    public Track setTitle(String title)
    {
        return super.setTitle(title);
    }
    @Override
    public Track setArtist(String artist)
    {
        return super.setArtist(artist);
    }
    @Override
    public String getTitle()
    {
        return super.getTitle();
    }
    @Override
    public String getArtist()
    {
        return super.getArtist();
    }
}
