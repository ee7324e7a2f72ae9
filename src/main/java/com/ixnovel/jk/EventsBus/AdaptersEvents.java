/*
 * Event payload carrying a count and an index as public ints.
 */
package com.ixnovel.jk.EventsBus;

public class AdaptersEvents {

    public int Count;
    public int Index;

    public AdaptersEvents(int count, int index) {
        this.Count = count;
        this.Index = index;
    }

}
