/*
 * Marker event with no fields; ArtistFragment receives it sticky and rebuilds its adapter.
 */
package com.ixnovel.jk.EventsBus;

public class CursorArtists {
}
