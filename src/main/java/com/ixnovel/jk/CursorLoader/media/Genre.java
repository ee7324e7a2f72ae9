/*
 * Holds a genre's index, id and name taken from its cursor row.
 */
package com.ixnovel.jk.CursorLoader.media;

/**
 * A MediaStore genre; nb is its track count.
 */
public class Genre {
    private int index;
    private long id;
    private String name;
    /**
     * Stays 0 until setNb is called, because the constructor does not take the count.
     */
    private int nb;

    public Genre(int index, long id, String name) {
        this.index = index;
        this.id = id;
        this.name = name;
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
}
