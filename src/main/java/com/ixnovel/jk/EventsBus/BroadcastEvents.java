/*
 * Event payload pairing an int position with an isBroadcasting boolean flag.
 */
package com.ixnovel.jk.EventsBus;

public class BroadcastEvents {

    public int pos;
    public boolean isBroadcasting;

    public BroadcastEvents(int pos, boolean isBroadcasting) {
        this.pos = pos;
        this.isBroadcasting = isBroadcasting;
    }
}
