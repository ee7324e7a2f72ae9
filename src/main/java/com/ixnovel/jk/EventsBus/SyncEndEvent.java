package com.ixnovel.jk.EventsBus;

/**
 * Events when Sync End
 */
public class SyncEndEvent {
}
