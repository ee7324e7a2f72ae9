/*
 * Event payload bundling a mode string, a string array of data, and an int index.
 */
package com.ixnovel.jk.EventsBus;

public class RadioRequests {

    public String Mode;
    public String[] data;
    public int Index;

    public RadioRequests(String Mode, String[] data, int Index) {
        this.Mode = Mode;
        this.data = data;
        this.Index = Index;
    }
}
