/*
 * Marker event with no fields; subscribers react to its class alone.
 */
package com.ixnovel.jk.EventsBus;

public class ListCovers {
}
