/*
 * Marker event with no fields; AlbumFragment receives it sticky and rebuilds its adapter.
 */
package com.ixnovel.jk.EventsBus;

public class CursorAlbums {
}
