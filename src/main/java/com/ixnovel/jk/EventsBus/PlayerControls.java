/*
 * Event payload carrying one control command as a public string.
 */
package com.ixnovel.jk.EventsBus;

public class PlayerControls {

    public String control;

    public PlayerControls(String control) {
        this.control = control;

    }
}
