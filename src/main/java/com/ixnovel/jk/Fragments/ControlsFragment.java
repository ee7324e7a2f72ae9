/*
 * Drives the player's bottom control strip. Taps on repeat, shuffle, play/pause, previous and next
 * become shared AuxEngine flags or "PlayerControls" local broadcasts. Title, artist, time and
 * stream info are painted from broadcasts the fragment receives. A LocalBroadcastManager receiver,
 * registered from onStart to onStop, routes five actions to handlers that read the active source
 * list and index from AuxEngine statics and query the BASS channel AuxEngine.chan. While playback
 * runs, a Handler loop refreshes the clock, the format line and MainActivity's seek bar every 500
 * ms. Registration in onStart comes after onCreateView, so the views the handlers write to already
 * exist.
 */
package com.ixnovel.jk.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovel.jk.Activities.MainActivity;
import com.ixnovel.jk.CursorLoader.media.RadioTrack;
import com.ixnovel.jk.CursorLoader.media.Track;
import com.ixnovel.jk.EventsBus.ListControls;
import com.ixnovel.jk.EventsBus.RadioRequests;
import com.ixnovel.jk.R;
import com.ixnovel.jk.Utils.Utils;
import com.ixnovel.jk.services.AuxEngine;
import com.un4seen.bass.BASS;

import org.greenrobot.eventbus.EventBus;

//Controls Fragment
public class ControlsFragment extends Fragment {
    /**
     * Posts the refresh runnable on the thread that created it in onCreateView. It is nulled in
     * onDestroy, which is why startTimer and stopTimer check it first.
     */
    Handler mHandler;
    /**
     * Set by any play-button tap, even when no broadcast is sent. It is cleared when a stop or
     * pause reverses the icon, and in onPause.
     */
    Boolean playPressed = false;
    ImageButton btnplay;
    /**
     * True once an "audio_playing" event has run the icon transition forward, so a later stop or
     * pause knows there is something to reverse.
     */
    Boolean PlayPause = false;
    private TextView txttimetotal;
    private TextView txttime;
    private TextView txttitle;
    private TextView txtsubtitle;
    /**
     * Track length in whole seconds, refreshed by each timer tick and reused by onSyncEndEvent, so
     * it stays 0 until the first tick.
     */
    int trackLength = 0;
    private TextView txtinfos;
    /**
     * Built in onCreate and registered in onStart; it lists the five actions mMessageReceiver
     * dispatches on.
     */
    private IntentFilter intentFilter;

    public static ControlsFragment newInstance() {
        return new ControlsFragment();
    }

    public ControlsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up the Intents
        intentFilter = new IntentFilter("CoverTotalEvent");
        // The first action comes from the constructor and these add the other four; an intent
        // whose action is not listed never reaches the receiver.
        intentFilter.addAction("ListMain");
        intentFilter.addAction("PlayerStatesEvents");
        intentFilter.addAction("SyncEndEvent");
        intentFilter.addAction("RadioRequests");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_controls,container,false);
        final RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relcontrols);
        // Height is 0 until the first layout pass, so the controls' height is reported to
        // MainActivity from the first global layout callback. The listener then removes itself, so
        // later relayouts do not report again.
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                MainActivity.onLayoutParamsEvent(relativeLayout.getHeight());
                removeOnGlobalLayoutListener(relativeLayout, this);
            }
        });
        //Repeat Button
        final ImageButton btnrepeat = (ImageButton) view.findViewById(R.id.btnrepeat);
        // Shows the stored repeat mode as the drawable level whenever the view is created, so the
        // icon follows the shared AuxEngine value.
        btnrepeat.setImageLevel(AuxEngine.repeatstate);
        btnrepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the shared repeat mode. From 0, a tap gives 1 ("Repeat one") and the next
                // gives 2 ("Repeat all"). After level 2 the check below parks the value at -1, so
                // the third tap lands on 0 ("Repeat off").
                AuxEngine.repeatstate++;
                btnrepeat.setImageLevel(AuxEngine.repeatstate);
                // The switch reads the value after the increment, so the message names the mode
                // just entered.
                switch (AuxEngine.repeatstate) {
                    case 0:
                        Snackbar.make(v, "Repeat off", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        break;
                    case 1:
                        Snackbar.make(v, "Repeat one", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        break;
                    case 2:
                        Snackbar.make(v, "Repeat all", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        break;
                }
                if (AuxEngine.repeatstate==2) { //Wrap around so the next click gives "Repeat off"
                    AuxEngine.repeatstate = -1;
                }
            }
        });
        //Shuffle Button
        final ImageButton btnshuffle = (ImageButton) view.findViewById(R.id.btnshuffle);
        btnshuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shuffle is a shared flag on AuxEngine; this handler only flips it and shows
                // which way it went.
                AuxEngine.Shuffle = !AuxEngine.Shuffle;
                if (AuxEngine.Shuffle) {
                    Snackbar.make(v, "Shuffle on", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else {
                    Snackbar.make(v, "Shuffle off", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });
        //Play Button
        btnplay = (ImageButton) view.findViewById(R.id.btnplay);
        btnplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPressed = true;

                // The button only sends a request; the icon changes later, when a
                // "PlayerStatesEvents" broadcast reaches onPlayerStates. In any state other than
                // these three, nothing is sent.
                if (AuxEngine.isState("audio_paused") || AuxEngine.isState("audio_stopped")) { //userRequest = play
                    Intent intent = new Intent("PlayerControls");
                    intent.putExtra("Controls", "Play");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                } else if (AuxEngine.isState("audio_playing")) { //userRequest = pause
                    Intent intent = new Intent("PlayerControls");
                    intent.putExtra("Controls", "Pause");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            }
        });
        //Previous Button
        ImageButton btnrew = (ImageButton) view.findViewById(R.id.btnrew);
        btnrew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous and Forward are sent unconditionally; whichever component receives
                // "PlayerControls" decides the resulting track.
                Intent intent = new Intent("PlayerControls");
                intent.putExtra("Controls", "Previous");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });
        //Forward Button
        ImageButton btnfwd = (ImageButton) view.findViewById(R.id.btnfwd);
        btnfwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("PlayerControls");
                intent.putExtra("Controls", "Forward");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });
        //Text Infos, Time, Time Total
        txttitle = (TextView) view.findViewById(R.id.txttitle);
        txtsubtitle = (TextView) view.findViewById(R.id.txtsubtitle);
        txtinfos = (TextView) view.findViewById(R.id.txtinfos);
        txttime = (TextView) view.findViewById(R.id.txttime);
        txttimetotal = (TextView) view.findViewById(R.id.txttimetotal);
        //Initialize Handler
        mHandler = new Handler();
        return view;
    }

    /**
     * Reacts to a player state string. "audio_playing" runs the play button's TransitionDrawable
     * forward over 250 ms and starts the refresh loop. "audio_stopped" and "audio_paused" reverse
     * it only when a flag says it was flipped, and stop the loop. Any other string changes nothing
     * except the title refresh below. The cast expects the button's image to be a
     * TransitionDrawable.
     */
    public void onPlayerStates(String playerStatesEvents) {
            TransitionDrawable drawable = (TransitionDrawable) btnplay.getDrawable();
            // Cross-fade hides the first layer as the second appears, so the two glyphs are not
            // drawn over each other.
            drawable.setCrossFadeEnabled(true);
            if (playerStatesEvents.equals("audio_playing")) {
                drawable.startTransition(250);
                startTimer();
                PlayPause = true;
            } else if (playerStatesEvents.equals("audio_stopped") || playerStatesEvents.equals("audio_paused")) {
                // Reverse the icon only if this fragment flipped it to the playing state or the
                // user pressed play, and clear both, so a later stop or pause leaves the icon on
                // its first layer. The single | evaluates both flags, which has no effect here
                // because neither operand has side effects.
                if (playPressed | PlayPause) {
                    drawable.reverseTransition(250);
                    PlayPause = false;
                    playPressed = false;
                }
                stopTimer();
            }
        // Title and artist are refreshed from the active queue only while MainActivity reports
        // selection 1.
        if (MainActivity.fragSelection==1) {
            manageCovers();
        }
    }


    /**
     * Resets the seek display to position 0 against the last length the timer stored in
     * trackLength.
     */
    private void onSyncEndEvent() {
        MainActivity.MainSeek(trackLength, 0);
    }

    /**
     * Handles "ListMain". It reloads the list of the active source at its saved index and shows
     * that track, then fills the format line and total time from the BASS channel. Finally it asks
     * the cover view to refresh through "ListCovers". Sources 0 to 4 have cases here; for any
     * other value only the BASS-derived text and the broadcast happen.
     */
    private void onListControls() {
            //Remove Sticky Event when received
            EventBus.getDefault().removeStickyEvent(ListControls.class);
            // The lists are reloaded only when the channel handle is non-negative.
            if (AuxEngine.chan>=0) {
                switch (AuxEngine.activeChan) {
                    case 0:
                        AuxEngine.LoadSongs(AuxEngine.SongsIndex);
                        // setupTrack receives the same source number as this case, so it reads the
                        // list just loaded.
                        setupTrack(0,AuxEngine.SongsIndex);
                        break;
                    case 1:
                        AuxEngine.LoadArtistTracks(AuxEngine.ArtistsIndex);
                        setupTrack(1,AuxEngine.ArtistsIndex);
                        break;
                    case 2:
                        AuxEngine.LoadAlbumTracks(AuxEngine.AlbumsIndex);
                        setupTrack(2,AuxEngine.AlbumsIndex);
                        break;
                    case 3:
                        AuxEngine.LoadPlaylistTracks(AuxEngine.PlaylistIndex);
                        setupTrack(3,AuxEngine.PlaylistIndex);
                        break;
                    case 4:
                        AuxEngine.LoadGenreTracks(AuxEngine.GenreIndex);
                        setupTrack(4,AuxEngine.GenreIndex);
                        break;
                }
            }
            //Get info from Bass
            txtinfos.setText(getTrackInfos());
            // Total time is the channel length in bytes converted to seconds by BASS, then
            // truncated to whole seconds by the int cast before formatting.
            txttimetotal.setText(Utils.getDurationString((int) BASS.BASS_ChannelBytes2Seconds(AuxEngine.chan, BASS.BASS_ChannelGetLength(AuxEngine.chan, BASS.BASS_POS_BYTE))));
            //Ask the cover flow to refresh
            Intent intent = new Intent("ListCovers");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Shows title and artist for the current index of the active source, 0 to 5, where 5 is the
     * radio list of RadioTrack items. An index at or past the list end falls back to item 0: index
     * 7 in a list of 5 shows item 0. A null list leaves the text as it is.
     */
    private void manageCovers() {
        switch (AuxEngine.activeChan) {
            case 0:
                if (AuxEngine.trackList!=null) {
                    Track track = AuxEngine.trackList.get((AuxEngine.SongsIndex < AuxEngine.trackList.size()) ? AuxEngine.SongsIndex : 0);
                    txttitle.setText(track.getTitle());
                    txtsubtitle.setText(track.getArtist());
                }
                break;
            case 1:
                if (AuxEngine.Artistqueue != null) {
                    Track track = AuxEngine.Artistqueue.get((AuxEngine.ArtistsIndex < AuxEngine.Artistqueue.size()) ? AuxEngine.ArtistsIndex : 0);
                    txttitle.setText(track.getTitle());
                    txtsubtitle.setText(track.getArtist());
                }
                break;
            case 2:
                if (AuxEngine.Albumqueue != null) {
                    Track track = AuxEngine.Albumqueue.get((AuxEngine.AlbumsIndex < AuxEngine.Albumqueue.size()) ? AuxEngine.AlbumsIndex : 0);
                    txttitle.setText(track.getTitle());
                    txtsubtitle.setText(track.getArtist());
                }
                break;
            case 3:
                if (AuxEngine.Playlistqueue != null) {
                    Track track = AuxEngine.Playlistqueue.get((AuxEngine.PlaylistIndex < AuxEngine.Playlistqueue.size()) ? AuxEngine.PlaylistIndex : 0);
                    txttitle.setText(track.getTitle());
                    txtsubtitle.setText(track.getArtist());
                }
                break;
            case 4:
                if (AuxEngine.Genrequeue != null) {
                    Track track = AuxEngine.Genrequeue.get((AuxEngine.GenreIndex < AuxEngine.Genrequeue.size()) ? AuxEngine.GenreIndex : 0);
                    txttitle.setText(track.getTitle());
                    txtsubtitle.setText(track.getArtist());
                }
                break;
            case 5:
                if (AuxEngine.UrlStrings != null) {
                    RadioTrack track = AuxEngine.UrlStrings.get((AuxEngine.RadioIndex < AuxEngine.UrlStrings.size()) ? AuxEngine.RadioIndex : 0);
                    txttitle.setText(track.getTitle());
                    txtsubtitle.setText(track.getArtist());
                }
                break;
        }
    }

    /**
     * Works like manageCovers, but the source and index are passed in and there is no radio case.
     * It also skips the text update when the fetched entry is null.
     */
    private void setupTrack(int chan,int p) {
        Track track = null;
        switch (chan) {
            case 0:
                if (AuxEngine.trackList!=null) {
                    track = AuxEngine.trackList.get((p < AuxEngine.trackList.size()) ? p : 0);
                    if (track != null) {
                        txttitle.setText(track.getTitle());
                        txtsubtitle.setText(track.getArtist());
                    }
                }
                break;
            case 1:
                if (AuxEngine.Artistqueue != null) {
                    track = AuxEngine.Artistqueue.get((p < AuxEngine.Artistqueue.size()) ? p : 0);
                    if (track != null) {
                        txttitle.setText(track.getTitle());
                        txtsubtitle.setText(track.getArtist());
                    }
                }
                break;
            case 2:
                if (AuxEngine.Albumqueue != null) {
                    track = AuxEngine.Albumqueue.get((p < AuxEngine.Albumqueue.size()) ? p : 0);
                    if (track != null) {
                        txttitle.setText(track.getTitle());
                        txtsubtitle.setText(track.getArtist());
                    }
                }
                break;
            case 3:
                if (AuxEngine.Playlistqueue != null) {
                    track = AuxEngine.Playlistqueue.get((p < AuxEngine.Playlistqueue.size()) ? p : 0);
                    if (track != null) {
                        txttitle.setText(track.getTitle());
                        txtsubtitle.setText(track.getArtist());
                    }
                }
                break;
            case 4:
                if (AuxEngine.Genrequeue != null) {
                    track = AuxEngine.Genrequeue.get((p < AuxEngine.Genrequeue.size()) ? p : 0);
                    if (track != null) {
                        txttitle.setText(track.getTitle());
                        txtsubtitle.setText(track.getArtist());
                    }
                }
                break;
        }
    }

    // Timer Methods
    private void startTimer() {
        // Posting the runnable with no delay gives an immediate first refresh; each run then
        // reposts itself.
        if (mHandler!=null) {
            mHandler.post(runnable);
        }
    }

    private void stopTimer() {
        if (mHandler!=null) {
            // Removes every pending post of the runnable, which ends the self-repeating loop.
            mHandler.removeCallbacks(runnable);
        }
    }

    // Timer Handler.
    private Runnable runnable = new Runnable() {

        // Each tick reads position and length from BASS and shows both as durations. It stores the
        // length in trackLength, pushes length and position to MainActivity's seek bar and
        // refreshes the format line. It then schedules itself again 500 ms later, so the display
        // trails playback by at most about half a second.
        @Override
        public void run() {
            txttime.setText(Utils.getDurationString((int) BASS.BASS_ChannelBytes2Seconds(AuxEngine.chan, BASS.BASS_ChannelGetPosition(AuxEngine.chan, BASS.BASS_POS_BYTE))));
            txttimetotal.setText(Utils.getDurationString((int) BASS.BASS_ChannelBytes2Seconds(AuxEngine.chan, BASS.BASS_ChannelGetLength(AuxEngine.chan, BASS.BASS_POS_BYTE))));
            // The length is read and converted again here instead of reused from the line above;
            // both give the same whole-second value.
            trackLength = (int) BASS.BASS_ChannelBytes2Seconds(AuxEngine.chan, BASS.BASS_ChannelGetLength(AuxEngine.chan, BASS.BASS_POS_BYTE));
            MainActivity.MainSeek(trackLength, (int) BASS.BASS_ChannelBytes2Seconds(AuxEngine.chan, BASS.BASS_ChannelGetPosition(AuxEngine.chan, BASS.BASS_POS_BYTE)));
            txtinfos.setText(getTrackInfos());
            mHandler.postDelayed(this, 500);
        }
    };

    /**
     * Builds "<kbps> Kbps , Mono|Stereo , <rate> Hz" from the BASS channel info and the stream's
     * byte size.
     */
    private String getTrackInfos() {
        BASS.BASS_CHANNELINFO info = new BASS.BASS_CHANNELINFO();
        BASS.BASS_ChannelGetInfo(AuxEngine.chan, info);
        int TrS = (int) BASS.BASS_ChannelBytes2Seconds(AuxEngine.chan,BASS.BASS_ChannelGetLength(AuxEngine.chan, BASS.BASS_POS_BYTE));
        // A length that converts to 0 seconds would make the divisor below 0; forcing 1 keeps the
        // division defined.
        if (TrS==0) TrS=1; //Avoid a division by zero below
        int bR;
        // For the radio source, the rate is the byte count BASS reports at FILEPOS_END times 8,
        // divided by the BASS_CONFIG_NET_BUFFER setting. For example, 80,000 bytes with a setting
        // of 5,000 gives 640,000 / 5,000 = 128.
        if (AuxEngine.activeChan==5) {
            long bitrate = (BASS.BASS_StreamGetFilePosition(AuxEngine.chan, BASS.BASS_FILEPOS_END) * 8 / BASS.BASS_GetConfig(BASS.BASS_CONFIG_NET_BUFFER));
            bR = (int) bitrate;
        } else {
            // For other sources, the average rate is file bytes divided by seconds times 125,
            // since bytes × 8 / 1000 per second gives kilobits per second. For example, 4,000,000
            // bytes over 250 s gives 4,000,000 / 31,250 = 128 Kbps.
            bR = (int) Math.floor(BASS.BASS_StreamGetFilePosition(AuxEngine.chan, BASS.BASS_FILEPOS_END) / (TrS * 125) + 0.5);
        }
        String channelinfo;
        // Any channel count below 2, including 0, is labelled Mono; 2 or more is Stereo.
        if (info.chans<2) {
            channelinfo = "Mono";
        } else {
            channelinfo = "Stereo";
        }
        return (String.valueOf(bR) + " Kbps , " + channelinfo + " , " + String.valueOf(info.freq) + " Hz");
    }

    /**
     * Before API 16 only the older removeGlobalOnLayoutListener name exists; from API 16 on the
     * newer name is used. Both remove the given listener.
     */
    private void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Sends two "RequestsEvents" requests, "Open" then "Main", each time the fragment resumes. The
     * receiver is already registered in onStart, so any broadcasts sent in reply can reach it.
     */
    @Override
    public void onResume() {
        super.onResume();
        Intent intent = new Intent("RequestsEvents");
        intent.putExtra("Requests","Open");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        Intent intentMain = new Intent("RequestsEvents");
        intentMain.putExtra("Requests", "Main");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intentMain);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag keeps a tap made before the pause from counting toward a later icon
        // reversal. The refresh loop stays stopped until the next "audio_playing" event.
        playPressed = false;
        stopTimer();
    }

    @Override
    public void onDestroy() {
        // With the handler dropped, later startTimer and stopTimer calls do nothing.
        super.onDestroy();
        mHandler = null;
        runnable = null;
    }

    /**
     * Handles "CoverTotalEvent", whose extra is the zero-based index of the cover now shown. It
     * shows that entry's title and artist and writes the 1-based position over the list size into
     * CoverFragment's static counter: index 2 of 10 shows "3/10". An empty or null list shows
     * placeholder text, with "0/0" for sources 0 to 4. Only source 0 moves an index beyond the
     * list back to 0.
     */
    private void onCoverTotalEvent(int coverTotalEvent) {
        switch (AuxEngine.activeChan) {
            case 0:
                if (AuxEngine.trackList!=null && AuxEngine.trackList.size()>0) {
                    Track track = AuxEngine.trackList.get((coverTotalEvent < AuxEngine.trackList.size()) ? coverTotalEvent : 0);
                    txttitle.setText(track.getTitle());
                    txtsubtitle.setText(track.getArtist());
                    CoverFragment.txtTotal.setText(String.valueOf(coverTotalEvent+1)+"/"+String.valueOf(AuxEngine.trackList.size()));
                } else {
                    txttitle.setText("No Title");
                    txtsubtitle.setText("No Artist");
                    CoverFragment.txtTotal.setText("0/0");
                }
                break;
            case 1:
                if (AuxEngine.Artistqueue != null && AuxEngine.Artistqueue.size()>0) {
                    Track track = AuxEngine.Artistqueue.get(coverTotalEvent);
                    txttitle.setText(track.getTitle());
                    txtsubtitle.setText(track.getArtist());
                    CoverFragment.txtTotal.setText(String.valueOf(coverTotalEvent+1)+"/"+String.valueOf(AuxEngine.Artistqueue.size()));
                } else {
                    txttitle.setText("No Title");
                    txtsubtitle.setText("No Artist");
                    CoverFragment.txtTotal.setText("0/0");
                }
                break;
            case 2:
                if (AuxEngine.Albumqueue != null && AuxEngine.Albumqueue.size()>0) {
                    Track track = AuxEngine.Albumqueue.get(coverTotalEvent);
                    txttitle.setText(track.getTitle());
                    txtsubtitle.setText(track.getArtist());
                    CoverFragment.txtTotal.setText(String.valueOf(coverTotalEvent+1)+"/"+String.valueOf(AuxEngine.Albumqueue.size()));
                } else {
                    txttitle.setText("No Title");
                    txtsubtitle.setText("No Artist");
                    CoverFragment.txtTotal.setText("0/0");
                }
                break;
            case 3:
                if (AuxEngine.Playlistqueue != null && AuxEngine.Playlistqueue.size()>0) {
                    Track track = AuxEngine.Playlistqueue.get(coverTotalEvent);
                    txttitle.setText(track.getTitle());
                    txtsubtitle.setText(track.getArtist());
                    CoverFragment.txtTotal.setText(String.valueOf(coverTotalEvent+1)+"/"+String.valueOf(AuxEngine.Playlistqueue.size()));
                } else {
                    txttitle.setText("No Title");
                    txtsubtitle.setText("No Artist");
                    CoverFragment.txtTotal.setText("0/0");
                }
                break;
            case 4:
                if (AuxEngine.Genrequeue != null && AuxEngine.Genrequeue.size()>0) {
                    Track track = AuxEngine.Genrequeue.get(coverTotalEvent);
                    txttitle.setText(track.getTitle());
                    txtsubtitle.setText(track.getArtist());
                    CoverFragment.txtTotal.setText(String.valueOf(coverTotalEvent+1)+"/"+String.valueOf(AuxEngine.Genrequeue.size()));
                } else {
                    txttitle.setText("No Title");
                    txtsubtitle.setText("No Artist");
                    CoverFragment.txtTotal.setText("0/0");
                }
                break;
            case 5:
                if (AuxEngine.UrlStrings != null && AuxEngine.UrlStrings.size()>0) {
                    RadioTrack track = AuxEngine.UrlStrings.get(coverTotalEvent);
                    txttitle.setText(track.getTitle());
                    txtsubtitle.setText(track.getArtist());
                    CoverFragment.txtTotal.setText(String.valueOf(coverTotalEvent+1)+"/"+String.valueOf(AuxEngine.UrlStrings.size()));
                } else {
                    txttitle.setText("No Title");
                    txtsubtitle.setText("No Artist");
                    CoverFragment.txtTotal.setText(String.valueOf(0)+"/"+String.valueOf(AuxEngine.UrlStrings.size()));
                }
                break;
        }
    }

    /**
     * Routes stream metadata into the two text lines. The station name and buffering status go to
     * the subtitle. The station URL, the stream title tag and the OGG title go to the title.
     * "BASS_TAG_OGG+Artist" sets both lines from data[0] and data[1], and unknown modes are
     * ignored.
     */
    public void onRadioRequests(RadioRequests radioRequests) {
        switch (radioRequests.Mode) {
            case "icy-name":
                txtsubtitle.setText(radioRequests.data[0]);
                break;
            case "icy-url":
                txttitle.setText(radioRequests.data[0]);
                break;
            case "BASS_TAG_META":
                txttitle.setText(radioRequests.data[0]);
                break;
            case "BASS_TAG_OGG+Artist":
                txttitle.setText(radioRequests.data[0]);
                txtsubtitle.setText(radioRequests.data[1]);
                break;
            case "BASS_TAG_OGG":
                txttitle.setText(radioRequests.data[0]);
                break;
            case "buffering":
                txtsubtitle.setText(radioRequests.data[0]);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop delivers broadcasts only while the fragment
        // is started.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Dispatches on the intent action; each case reads its own extras and calls the matching
     * handler, and missing int extras default to 0.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!=null) {
                switch (intent.getAction()) {
                    case "CoverTotalEvent": {
                        // The "Total" extra carries the cover index, which onCoverTotalEvent
                        // treats as zero-based.
                        int id = intent.getIntExtra("Total", 0);
                        onCoverTotalEvent(id);
                    } break;
                    case "ListMain":
                        onListControls();
                        break;
                    case "PlayerStatesEvents":
                        String action = intent.getStringExtra("PlayerStates");
                        onPlayerStates(action);
                        break;
                    case "SyncEndEvent":
                        onSyncEndEvent();
                        break;
                    case "RadioRequests": {
                        String mode = intent.getStringExtra("Mode");
                        // The index is stored in the RadioRequests object, but onRadioRequests
                        // reads only Mode and data.
                        int index = intent.getIntExtra("Index",0);
                        String[] data = intent.getStringArrayExtra("data");
                        RadioRequests req = new RadioRequests(mode,data,index);
                        onRadioRequests(req);
                    } break;
                }
            }
        }
    };
}
