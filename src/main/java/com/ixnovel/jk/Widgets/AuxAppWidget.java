/*
 * Runs a home-screen widget that shows the current track's title, artist, album and art, with
 * previous, play and next buttons. onUpdate builds each widget in full from AuxEngine.ActiveTrack,
 * wires the clicks, and lets Glide fill the art slot when its load finishes. onEnabled registers
 * the receiver for local player broadcasts and sends a "RequestsEvents" intent with "Requests" set
 * to "Open". From then on each event becomes a partial update, and album art follows as a second
 * push once Glide has loaded it.
 */
package com.ixnovel.jk.Widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixnovel.jk.Activities.MainActivity;
import com.ixnovel.jk.CursorLoader.media.Track;
import com.ixnovel.jk.EventsBus.PlayerInfos;
import com.ixnovel.jk.EventsBus.RadioRequests;
import com.ixnovel.jk.R;
import com.ixnovel.jk.services.AuxEngine;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.AppWidgetTarget;
import com.bumptech.glide.request.target.SimpleTarget;

public class AuxAppWidget extends AppWidgetProvider {
    RemoteViews rView;
    /**
     * Set in onEnabled. The receiver registered there is an inner object of that same instance, so
     * its Glide callbacks in onPlayerInfos read this value.
     */
    Context con;
    /** The receiver onEnabled registered; each broadcast reaches a new provider instance. */
    private static BroadcastReceiver registered;
    /**
     * Listens for player events once onEnabled has registered it. Each event builds a fresh
     * RemoteViews holding only the fields that event sets. It is then sent to every instance of
     * this provider as a partial update, so their other fields and buttons stay.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent != null) {
                final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.aux_app_widget);
                // An action with no case here, such as "SyncEndEvent", sends an update that
                // changes nothing.
                switch (intent.getAction()) {
                    case "PlayerInfos": {
                        // A missing extra gives a null track, which onPlayerInfos skips, so the
                        // push that follows changes nothing.
                        Track track = intent.getParcelableExtra("PlayerInfo");
                        onPlayerInfos(new PlayerInfos(track), views);

                        break;
                    }
                    case "PlayerStatesEvents":
                        onPlayerStates(intent.getStringExtra("PlayerStates"), views);

                        break;
                    case "RadioRequests": {
                        String mode = intent.getStringExtra("Mode");
                        // Index defaults to 0, and onRadioRequests reads only Mode and data.
                        int index = intent.getIntExtra("Index", 0);
                        final String[] data = intent.getStringArrayExtra("data");
                        onRadioRequests(new RadioRequests(mode, data, index), views);
                        break;
                    }
                }
                // This push carries the text fields at once; album art from onPlayerInfos comes
                // later through a second push from the Glide callback.
                push(context, views);
            }
        }

    };

    /** Sends the views to every instance of this provider as a partial update. */
    private static void push(Context context, RemoteViews views) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, AuxAppWidget.class);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views);
    }

    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                 int appWidgetId) {
        // updateAppWidget below replaces the whole layout, unlike a partial push. The click
        // handlers must therefore be set on this fresh view each time.
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.aux_app_widget);

        Intent intent = new Intent(context, MainActivity.class);
        // Tapping the widget root opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.widget, pendingIntent);
        setListeners(views, context);

        // The target is bound to the image slot of this one widget id. Glide applies the bitmap to
        // that slot when the load completes, which can be after updateAppWidget below has already
        // run.
        AppWidgetTarget appWidgetTarget = new AppWidgetTarget(context, views, R.id.imageViewAlbumArt, appWidgetId);
        Track itrack = AuxEngine.ActiveTrack;
        if (itrack != null) {
            Glide.with(context.getApplicationContext())
                    .load(itrack.getAlbumArtUri())
                    .asBitmap()
                    .centerCrop()
                    .error(R.drawable.placeholder)
                    .into(appWidgetTarget);
            views.setTextViewText(R.id.textSongName, itrack.getTitle());
            views.setTextViewText(R.id.textArtistName, itrack.getArtist());
            views.setTextViewText(R.id.textAlbumName, itrack.getAlbum());

        } else {
            // With no active track, the text fields keep their layout defaults and only the
            // placeholder art is loaded.
            Glide.with(context.getApplicationContext())
                    .load(R.drawable.placeholder)
                    .asBitmap()
                    .centerCrop()
                    .error(R.drawable.placeholder)
                    .into(appWidgetTarget);

        }
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);


    }

    /**
     * Renders "Test" in white, 15 px Exo SemiBold at baseline y 20 into a new 100 by 50 bitmap.
     * The typeface is loaded from assets on every call.
     */
    public static Bitmap buildUpdate(Context context) {
        // Create a bitmap that we can write to.
        Bitmap myBitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_4444);
        // Use the bitmap to initialize a canvas
        Canvas myCanvas = new Canvas(myBitmap);
        // Initialize a paint object to draw with

        Paint paint = new Paint();
        Typeface clock = Typeface.createFromAsset(context.getAssets(), "fonts/Exo-SemiBold.otf");
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);

        paint.setTypeface(clock);
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(Color.WHITE);
        paint.setTextSize(15);
        // Draw on the canvas
        myCanvas.drawText("Test", 0, 20, paint);

        return myBitmap;
    }

    private static void setListeners(RemoteViews view, Context context) {
        // Each button broadcasts an intent whose action is the button's own name. All three use
        // request code 0, but PendingIntents with different actions do not match, so none
        // overwrites another.
        Intent previous = new Intent("previous");
        Intent next = new Intent("next");
        Intent play = new Intent("play");

        PendingIntent pPrevious = PendingIntent.getBroadcast(context, 0, previous, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPrevious, pPrevious);
        PendingIntent pNext = PendingIntent.getBroadcast(context, 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnNext, pNext);
        PendingIntent pPlay = PendingIntent.getBroadcast(context, 0, play, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPlay, pPlay);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Must be set before the receiver is registered, because an incoming "PlayerInfos" event
        // starts a Glide load that uses it.
        con = context;

        IntentFilter intentFilter = new IntentFilter("PlayerInfos");
        intentFilter.addAction("PlayerStatesEvents");
        intentFilter.addAction("SyncEndEvent");
        intentFilter.addAction("RadioRequests");
        registered = mMessageReceiver;
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, intentFilter);
        // Sent through the same local broadcast manager the receiver listens on.
        Intent intent = new Intent("RequestsEvents");
        intent.putExtra("Requests", "Open");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    @Override
    public void onDisabled(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(registered);
        // Cleared so that a later onEnabled starts from a new registration.
        registered = null;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        Log.d("hi", "restored");
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    private void onRadioRequests(RadioRequests radioRequests, final RemoteViews v) {
        // "buffering" and "icy-name" write the artist field, "BASS_TAG_OGG+Artist" writes both
        // fields and the remaining modes write the song field. "BASS_TAG_OGG+Artist" needs two
        // entries in data and the others need one. An unknown mode leaves the views untouched.
        switch (radioRequests.Mode) {
            case "buffering": {
                v.setTextViewText(R.id.textArtistName, radioRequests.data[0]);
                break;
            }
            case "icy-url": {
                v.setTextViewText(R.id.textSongName, radioRequests.data[0]);

                break;
            }
            case "icy-name": {
                v.setTextViewText(R.id.textArtistName, radioRequests.data[0]);

                break;
            }
            case "BASS_TAG_META": {
                v.setTextViewText(R.id.textSongName, radioRequests.data[0]);

                break;
            }
            case "BASS_TAG_OGG+Artist": {
                v.setTextViewText(R.id.textSongName, radioRequests.data[0]);
                v.setTextViewText(R.id.textArtistName, radioRequests.data[1]);

                break;
            }
            case "BASS_TAG_OGG": {
                v.setTextViewText(R.id.textSongName, radioRequests.data[0]);

                break;
            }
        }
    }

    private void onPlayerInfos(final com.ixnovel.jk.EventsBus.PlayerInfos playerInfos, final RemoteViews v) {
        final Track track = playerInfos.track;
        if (track != null) {
            v.setTextViewText(R.id.textSongName, track.getTitle());
            v.setTextViewText(R.id.textArtistName, track.getArtist());
            v.setTextViewText(R.id.textAlbumName, track.getAlbum());
            // The callbacks update the same views object v, so their push resends title, artist
            // and album along with the bitmap.
            Glide.with(con.getApplicationContext())
                    .load(track.getAlbumArtUri())
                    .asBitmap()
                    .centerCrop()
                    .error(R.drawable.placeholder)
                    .into(new SimpleTarget<Bitmap>(512, 512) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            v.setImageViewBitmap(R.id.imageViewAlbumArt, resource);
                            push(con, v);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);

                            // The placeholder fallback has no error handler of its own. If it
                            // fails too, no art push happens and only the earlier text push
                            // stands.
                            Glide.with(con.getApplicationContext())
                                    .load(R.drawable.placeholder)
                                    .asBitmap()
                                    .centerCrop()
                                    .into(new SimpleTarget<Bitmap>(512, 512) {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            v.setImageViewBitmap(R.id.imageViewAlbumArt, resource);
                                            push(con, v);
                                        }
                                    });

                        }
                    });
        }
    }

    public void onPlayerStates(String playerStatesEvents, RemoteViews v) {
        // Only these three states show the play icon; any other state string shows the pause icon.
        if (playerStatesEvents.equals("audio_paused") ||
                playerStatesEvents.equals("audio_stopped") ||
                playerStatesEvents.equals("audio_stalled")) {
            v.setImageViewResource(R.id.btnPlay, R.drawable.ic_play_arrow_24dp1);

        } else {
            v.setImageViewResource(R.id.btnPlay, R.drawable.ic_pause_24dp1);

        }

    }
}
