/*
 * Event payload carrying one requests string set at construction.
 */
package com.ixnovel.jk.EventsBus;

/**
 * Events when Requests
 */
public class RequestsEvents {

    public String requests;

    public RequestsEvents(String requests) {
        this.requests = requests;
    }
}
