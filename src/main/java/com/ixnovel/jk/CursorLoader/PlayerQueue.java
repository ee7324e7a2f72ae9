/*
 * A linked list of Track objects that also carries a public Context; addList inserts a whole
 * collection at the front, ahead of existing items.
 */
package com.ixnovel.jk.CursorLoader;

import android.content.Context;

import com.ixnovel.jk.CursorLoader.media.Track;

import java.util.Collection;
import java.util.LinkedList;

public class PlayerQueue extends LinkedList<Track>{

    public PlayerQueue(Context c) {
        this.context = c;
    }

    public void addList (Collection<Track> list) {
        super.addAll(0, list);
    }

    public Context context;

}
