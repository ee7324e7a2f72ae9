/*
 * Event payload carrying a player state as a public String field.
 */
package com.ixnovel.jk.EventsBus;

public class PlayerStatesEvents {

    public String State;

    public PlayerStatesEvents(String state) {
        State = state;
    }
}
