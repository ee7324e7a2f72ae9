/*
 * Holds static references to the app's open activities and its service, so any part of the app can
 * reach them, and close() finishes every activity still registered.
 */
package com.ixnovel.jk.App;

import android.app.Activity;
import android.app.Service;

public class App {

    public static Activity main = null;
    public static Activity open = null;
    public static Activity artist = null;
    public static Activity effects = null;
    public static Activity album = null;
    public static Activity genre = null;
    public static Activity playlist = null;
    public static Activity lockscreen = null;

    public static Service service = null;



    /**
     * Finishes each registered activity in the listed order and skips null slots; the fields keep
     * their references and service is not touched here.
     */
    public static void close(){

        if(main != null) main.finish();
        if(artist != null) artist.finish();
        if(open != null) open.finish();
        if(effects != null) effects.finish();
        if(album != null) album.finish();
        if(genre != null) genre.finish();
        if(playlist != null) playlist.finish();
        if(lockscreen != null) lockscreen.finish();


    }

}
