/*
 * Event payload holding one int, current, set at construction.
 */
package com.ixnovel.jk.EventsBus;

public class CoverTotalEvent {
    public int current;

    public CoverTotalEvent(int current) {
        this.current = current;
    }
}
