/*
 * Runs the app's audio as a sticky service that screens reach through static fields and local
 * broadcasts. onCreate starts BASS and four library loaders; onLoadComplete turns each cursor into
 * a static list and posts a sticky EventBus event. Control broadcasts from screens and the widget
 * go to controls, which selects a track with load and opens it with Play, while LoadRadio opens
 * network stations on a worker thread. Every opened channel has its effects and attributes
 * re-applied by startChannel, and BASS callbacks are posted back to the main-thread handler before
 * they change state. Microphone recording runs separately and writes a WAV file between StartRec
 * and StopRec.
 */
package com.ixnovel.jk.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;

import com.ixnovel.jk.App.App;
import com.ixnovel.jk.CursorLoader.MediaColumns;
import com.ixnovel.jk.CursorLoader.MediaCursorLoader;
import com.ixnovel.jk.CursorLoader.media.Album;
import com.ixnovel.jk.CursorLoader.media.Artist;
import com.ixnovel.jk.CursorLoader.media.Genre;
import com.ixnovel.jk.CursorLoader.media.Playlist;
import com.ixnovel.jk.CursorLoader.media.RadioTrack;
import com.ixnovel.jk.CursorLoader.media.Track;
import com.ixnovel.jk.EventsBus.CursorArtists;
import com.ixnovel.jk.EventsBus.CursorAlbums;
import com.ixnovel.jk.EventsBus.CursorGenres;
import com.ixnovel.jk.EventsBus.CursorPlaylists;
import com.ixnovel.jk.EventsBus.CursorSongs;
import com.ixnovel.jk.EventsBus.RecordEvents;
import com.ixnovel.jk.EventsBus.RequestsEvents;
import com.ixnovel.jk.Fragments.AlbumFragment;
import com.ixnovel.jk.Fragments.ArtistFragment;
import com.ixnovel.jk.Fragments.PlaylistFragment;
import com.ixnovel.jk.Fragments.SongsFragment;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The playback engine. Screens read and drive its static members; the service itself owns the
 * library loaders, the receivers for the player controls and the widget, and the BASS device.
 * chan is the decoded file (or URL) stream, mixer the channel that plays it and carries the effects.
 */
public class AuxEngine extends Service implements Loader.OnLoadCompleteListener<Cursor> {

    /**
     * -1 while no stream is open; freeStreams returns it to -1.
     */
    public static int chan = -1;
    public static int mixer = 0;
    /**
     * Handle from BASS_RecordStart; InitRec checks it to avoid starting a second recording
     * channel.
     */
    public static int RecChan = 0;
    public static boolean Recording = false;

    /**
     * Selects the list being played: 0 songs, 1 artist queue, 2 album queue, 3 playlist queue, 4
     * genre queue, 5 radio stations.
     */
    public static int activeChan = 0;
    /**
     * Read only by onTrackEnd: 1 replays the same track, 0 stops after the last one, and any other
     * value wraps to the first.
     */
    public static int repeatstate = 0;
    public static boolean Shuffle = false;

    /**
     * onLoadComplete assigns a newly built list rather than changing the existing one.
     */
    public static List<Track> trackList = new ArrayList<>();
    public static List<Artist> artistList = new ArrayList<>();
    public static List<Album> albumList = new ArrayList<>();
    public static List<Playlist> playlistList = new ArrayList<>();
    public static List<Genre> genreList = new ArrayList<>();
    /**
     * Played through LoadArtistTracks, LoadAlbumTracks, LoadPlaylistTracks and LoadGenreTracks.
     */
    public static List<Track> Artistqueue = new ArrayList<>();
    public static List<Track> Albumqueue = new ArrayList<>();
    public static List<Track> Playlistqueue = new ArrayList<>();
    public static List<Track> Genrequeue = new ArrayList<>();
    /**
     * LoadRadio takes each station's URL from getTitle().
     */
    public static List<RadioTrack> UrlStrings = new ArrayList<>();
    /**
     * Passed to every track loader and to the playlist member query.
     */
    public static List<String> folders = new ArrayList<>();

    /**
     * One current position for each list; activeIndex and setIndex choose among them by
     * activeChan.
     */
    public static int SongsIndex, ArtistsIndex, AlbumsIndex, PlaylistIndex, GenreIndex, RadioIndex;
    public static Track ActiveTrack;
    public static String ArtistName, AlbumName, PlaylistName, GenreName;

    /**
     * Kept so that onDestroy can unregister and reset them.
     */
    public static CursorLoader cursorLoaderTracks, cursorLoaderArtists, cursorLoaderAlbums, cursorLoaderPlaylist;

    // Effects: gains in dB, preAmp linear, centre frequencies in Hz.
    public static Float[] eqGain = {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    /**
     * Centre frequency for each of the ten peaking bands, matched to eqGain by index.
     */
    public static float[] eqfCenter = {31f, 62f, 125f, 250f, 500f, 1000f, 2000f, 4000f, 8000f, 16000f};
    public static float preAmp = 1f;
    public static boolean EQEnabled, LimiterEnabled, BandPassEnabled, MonoEnabled;
    /**
     * Used in order by LimiterEvents: attack, release, threshold, ratio, gain.
     */
    public static Float[] limiterParams = {1f, 1000f, -10f, 4f, 0f};
    /**
     * Used in order by BPEvents: gain, centre, bandwidth, Q, S; BandPassFilter selects the filter
     * type.
     */
    public static Float[] bandpassParams = {0f, 1000f, 1f, 0.7f, 0.5f};
    public static int BandPassFilter = 0;
    // Pitch in semitones, sample rate offset in Hz, balance -1..1, volume 0..1.
    public static Float[] ChannelAttributes = {0f, 0f, 0f, 1f};
    /**
     * Info for the stream last opened by startChannel; its freq is the base to which the sample
     * rate offset is added.
     */
    public static BASS.BASS_CHANNELINFO bass_channelinfo;

    public static int[] VisualsValues = {20, 50, 2, 10, 2, 10};
    public static int VisualsMode = 0;
    public static String[] ShootCastStrings = {"", "", "0", "", "", "", "", "", "32"};
    /**
     * Header lines of the station last connected, taken from the HTTP tags when present and
     * otherwise from the ICY tags.
     */
    public static String[] stringRadioStatus;

    /**
     * Set in onCreate; until then broadcast sends nothing.
     */
    private static Context context;
    /**
     * Main-thread handler: BASS callbacks, the radio thread and the preAmp poll all post here, so
     * shared state changes on one thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Random random = new Random();
    /**
     * The track whose file is open now; controls("Play") compares it with ActiveTrack to decide
     * whether to reopen.
     */
    private static Track loadedTrack;
    /**
     * Incremented by each LoadRadio; a connect thread carrying an older number finds it outdated
     * and its result is discarded.
     */
    private static int radioRequest;
    /**
     * Replayed to a screen that sends "Open" while radio is active.
     */
    private static Intent lastRadioRequest;
    /**
     * Effect handles on mixer, where 0 means not attached; the Setup methods use this to decide
     * whether to add or remove.
     */
    private static int[] eqFx = new int[10];
    private static int preAmpFx, limiterFx, bandPassFx, monoFx;
    /**
     * The preAmp value last sent to BASS; setting NaN forces the next applyPreAmp to send, because
     * NaN equals no value.
     */
    private static float appliedPreAmp = 1f;
    private static RandomAccessFile recFile;
    /**
     * Guards recFile between the BASS recording callback thread and StartRec/StopRec.
     */
    private static final Object recLock = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything broadcasts, since static code reaches the app through this field.
        context = this;
        App.service = this;
        // Default output device (-1) at 44100 Hz; every playback stream depends on this call.
        BASS.BASS_Init(-1, 44100, 0);

        // Each loader is registered under a fragment's id, which onLoadComplete uses to know what
        // its cursor holds.
        MediaCursorLoader mediaCursorLoader = MediaCursorLoader.getInstance(this);
        cursorLoaderTracks = start(mediaCursorLoader.loadTracks(folders), SongsFragment.SongsLoaderId);
        cursorLoaderArtists = start(mediaCursorLoader.loadArtists(folders), ArtistFragment.ArtistLoaderId);
        cursorLoaderAlbums = start(mediaCursorLoader.loadAlbums(folders), AlbumFragment.AlbumLoaderId);
        cursorLoaderPlaylist = start(new CursorLoader(this, MediaCursorLoader.PLAYLIST_URI,
                MediaColumns.PlaylistColumn.COLUMNS, null, null, MediaColumns.PlaylistColumn.NAME + " ASC"),
                PlaylistFragment.PlaylistLoaderId);

        // Screens send on the local broadcast bus; the widget sends global broadcasts, so it needs
        // its own receiver.
        IntentFilter local = new IntentFilter("PlayerControls");
        local.addAction("RequestsEvents");
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, local);
        IntentFilter widget = new IntentFilter("previous");
        widget.addAction("next");
        widget.addAction("play");
        registerReceiver(widgetReceiver, widget);
        EventBus.getDefault().register(this);
        // Starts the 100 ms preAmp poll, which runs until onDestroy removes it.
        handler.post(preAmpWatcher);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; clients use the static members and broadcasts.
        return null;
    }

    @Override
    public void onDestroy() {
        // The poll is stopped and the receivers removed before the streams are freed, so no
        // callback acts on a freed channel.
        handler.removeCallbacks(preAmpWatcher);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        unregisterReceiver(widgetReceiver);
        EventBus.getDefault().unregister(this);
        for (CursorLoader loader : new CursorLoader[]{cursorLoaderTracks, cursorLoaderArtists, cursorLoaderAlbums, cursorLoaderPlaylist}) {
            loader.unregisterListener(this);
            loader.reset();
        }
        freeStreams();
        App.service = null;
        super.onDestroy();
    }

    private CursorLoader start(CursorLoader loader, int id) {
        // Registered before loading starts so the first result reaches onLoadComplete.
        loader.registerListener(id, this);
        loader.startLoading();
        return loader;
    }

    // ______________________________________________ LIBRARY ______________________________________________

    @Override
    public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
        // A null cursor leaves the previous lists and events in place.
        if (data == null) return;
        switch (loader.getId()) {
            case SongsFragment.SongsLoaderId:
                trackList = readTracks(data);
                EventBus.getDefault().postSticky(new CursorSongs());
                // Covers are refreshed only while the songs list is the one playing.
                if (activeChan == 0) broadcast(new Intent("ListCovers"));
                // Genres are queried right here after the tracks arrive, instead of through a
                // loader of their own.
                loadGenres();
                break;
            case ArtistFragment.ArtistLoaderId: {
                List<Artist> artists = new ArrayList<>();
                // Rewinds to before the first row so the whole cursor is read even if it was moved
                // earlier; each artist's index is its position in the list.
                for (data.moveToPosition(-1); data.moveToNext(); ) {
                    String name = data.getString(0);
                    // Runs one extra query per artist to find a cover album.
                    artists.add(new Artist(artists.size(), data.getLong(1), name, firstAlbumId(name)));
                }
                artistList = artists;
                EventBus.getDefault().postSticky(new CursorArtists());
            } break;
            case AlbumFragment.AlbumLoaderId: {
                List<Album> albums = new ArrayList<>();
                for (data.moveToPosition(-1); data.moveToNext(); ) {
                    albums.add(new Album(albums.size(), data.getLong(1), data.getString(0)));
                }
                albumList = albums;
                EventBus.getDefault().postSticky(new CursorAlbums());
            } break;
            case PlaylistFragment.PlaylistLoaderId: {
                MediaCursorLoader mediaCursorLoader = MediaCursorLoader.getInstance(this);
                List<Playlist> playlists = new ArrayList<>();
                for (data.moveToPosition(-1); data.moveToNext(); ) {
                    Playlist playlist = new Playlist(playlists.size(), data.getLong(0), data.getString(1), data.getLong(2), data.getLong(3));
                    // Each playlist costs a count query and a member query; the members are read
                    // only for their album art URIs, and the cursor is closed afterwards.
                    playlist.setNb(mediaCursorLoader.getTracksNumberByPlaylist(playlist.getId()));
                    Cursor members = mediaCursorLoader.loadPlaylistTracksCursor(folders, playlist.getId());
                    if (members != null) {
                        for (Track track : readTracks(members)) {
                            playlist.getImages().add(track.getAlbumArtUri());
                        }
                        members.close();
                    }
                    playlists.add(playlist);
                }
                playlistList = playlists;
                EventBus.getDefault().postSticky(new CursorPlaylists());
            } break;
        }
    }

    /**
     * Each track's index is its row position; columns are found by name, so the column order of
     * the projection does not matter.
     */
    private static List<Track> readTracks(Cursor c) {
        List<Track> tracks = new ArrayList<>();
        for (c.moveToPosition(-1); c.moveToNext(); ) {
            tracks.add(new Track(tracks.size(),
                    c.getLong(c.getColumnIndex(MediaColumns.TrackColumn.ID)),
                    c.getInt(c.getColumnIndex(MediaColumns.TrackColumn.TRACK)),
                    c.getString(c.getColumnIndex(MediaColumns.TrackColumn.TITLE)),
                    c.getInt(c.getColumnIndex(MediaColumns.TrackColumn.DURATION)),
                    c.getString(c.getColumnIndex(MediaColumns.TrackColumn.ARTIST)),
                    c.getInt(c.getColumnIndex(MediaColumns.TrackColumn.ARTIST_ID)),
                    c.getString(c.getColumnIndex(MediaColumns.TrackColumn.ALBUM)),
                    c.getInt(c.getColumnIndex(MediaColumns.TrackColumn.ALBUM_ID)),
                    c.getString(c.getColumnIndex(MediaColumns.TrackColumn.COMPOSER)),
                    c.getInt(c.getColumnIndex(MediaColumns.TrackColumn.YEAR)),
                    c.getString(c.getColumnIndex(MediaColumns.TrackColumn.PATH))));
        }
        return tracks;
    }

    /**
     * Returns the album id of the first matching row, or 0 when the query gives no cursor or no
     * rows.
     */
    private long firstAlbumId(String artist) {
        Cursor c = getContentResolver().query(MediaCursorLoader.TRACK_URI, new String[]{MediaColumns.TrackColumn.ALBUM_ID},
                MediaCursorLoader.searchArtistTracksString, new String[]{artist}, null);
        long id = 0;
        if (c != null) {
            if (c.moveToFirst()) id = c.getLong(0);
            c.close();
        }
        return id;
    }

    /**
     * Synchronous query sorted by name; the sticky event is posted even when the cursor is null,
     * in which case the list is empty.
     */
    private void loadGenres() {
        MediaCursorLoader mediaCursorLoader = MediaCursorLoader.getInstance(this);
        List<Genre> genres = new ArrayList<>();
        Cursor c = getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                MediaColumns.GenreColumn.COLUMNS, null, null, MediaColumns.GenreColumn.NAME + " ASC");
        if (c != null) {
            while (c.moveToNext()) {
                Genre genre = new Genre(genres.size(), c.getLong(0), c.getString(1));
                genre.setNb(mediaCursorLoader.getTracksNumberByGenre(genre.getId()));
                genres.add(genre);
            }
            c.close();
        }
        genreList = genres;
        EventBus.getDefault().postSticky(new CursorGenres());
    }

    // ______________________________________________ PLAYBACK ______________________________________________

    public static void LoadSongs(int i) {
        load(0, trackList, i);
    }

    public static void LoadArtistTracks(int i) {
        load(1, Artistqueue, i);
    }

    public static void LoadAlbumTracks(int i) {
        load(2, Albumqueue, i);
    }

    public static void LoadPlaylistTracks(int i) {
        load(3, Playlistqueue, i);
    }

    public static void LoadGenreTracks(int i) {
        load(4, Genrequeue, i);
    }

    /**
     * Makes track i of a list the active one. The stream is opened by Play, so a track that plays
     * goes on playing.
     */
    private static void load(int list, List<? extends Track> tracks, int i) {
        // A null list or an out-of-range index changes nothing, so the previous track stays
        // active.
        if (tracks == null || i < 0 || i >= tracks.size()) return;
        // Set before setIndex, which writes the index belonging to activeChan.
        activeChan = list;
        setIndex(i);
        ActiveTrack = tracks.get(i);
    }

    private static List<? extends Track> activeList() {
        switch (activeChan) {
            case 1: return Artistqueue;
            case 2: return Albumqueue;
            case 3: return Playlistqueue;
            case 4: return Genrequeue;
            case 5: return UrlStrings;
            // Case 0 and any unknown value fall back to the songs list.
            default: return trackList;
        }
    }

    private static int activeIndex() {
        switch (activeChan) {
            case 1: return ArtistsIndex;
            case 2: return AlbumsIndex;
            case 3: return PlaylistIndex;
            case 4: return GenreIndex;
            case 5: return RadioIndex;
            default: return SongsIndex;
        }
    }

    private static void setIndex(int i) {
        switch (activeChan) {
            case 1: ArtistsIndex = i; break;
            case 2: AlbumsIndex = i; break;
            case 3: PlaylistIndex = i; break;
            case 4: GenreIndex = i; break;
            case 5: RadioIndex = i; break;
            default: SongsIndex = i;
        }
    }

    /**
     * Opens the active track and plays it. For radio, LoadRadio has opened the stream already.
     */
    public static void Play() {
        // A station is opened by LoadRadio, so here a paused one can only be resumed.
        if (activeChan == 5) {
            if (mixer != 0 && BASS.BASS_ChannelIsActive(mixer) == BASS.BASS_ACTIVE_PAUSED) {
                BASS.BASS_ChannelPlay(mixer, false);
                sendState();
            }
            return;
        }
        if (ActiveTrack == null) return;
        // The previous stream and its effects are freed before the new file is opened.
        freeStreams();
        loadedTrack = ActiveTrack;
        // Opened as a decoding stream because the tempo stream created next pulls its data from
        // it.
        int stream = BASS.BASS_StreamCreateFile(ActiveTrack.getPath(), 0, 0, BASS.BASS_STREAM_DECODE | BASS.BASS_SAMPLE_FLOAT);
        if (stream == 0) {
            sendState();
            return;
        }
        chan = stream;
        // BASS_FX_FREESOURCE lets freeStreams release both streams by freeing the mixer alone.
        mixer = BASS_FX.BASS_FX_TempoCreate(chan, BASS_FX.BASS_FX_FREESOURCE);
        // The end sync sits on mixer, which is the handle that plays.
        BASS.BASS_ChannelSetSync(mixer, BASS.BASS_SYNC_END, 0, endSync, null);
        startChannel();
    }

    /**
     * Puts the effects on the new channel, plays it and tells the screens.
     */
    private static void startChannel() {
        bass_channelinfo = new BASS.BASS_CHANNELINFO();
        BASS.BASS_ChannelGetInfo(chan, bass_channelinfo);
        // The old handles died with the old stream; without this reset the Setup methods would
        // find them nonzero and attach nothing.
        eqFx = new int[10];
        preAmpFx = limiterFx = bandPassFx = monoFx = 0;
        SetupEq();
        SetupLimiter();
        SetupBandPass();
        SetupMono();
        // Pitch, sample rate, balance and volume start from their defaults on a new stream, so all
        // four are applied again.
        for (String attribute : new String[]{"pitch", "samplerate", "balance", "vol"}) {
            onBASS_ChannelAttributes(attribute);
        }
        BASS.BASS_ChannelPlay(mixer, false);
        sendState();
        sendInfos();
    }

    private static void freeStreams() {
        // Freeing the tempo stream frees its source too; a radio stream is both handles.
        if (mixer != 0) {
            BASS.BASS_StreamFree(mixer);
        } else if (chan > 0) {
            BASS.BASS_StreamFree(chan);
        }
        chan = -1;
        mixer = 0;
        loadedTrack = null;
    }

    public static boolean isState(String s) {
        return state().equals(s);
    }

    private static String state() {
        // Any result other than playing, paused or stalled maps to "audio_stopped".
        switch (BASS.BASS_ChannelIsActive(mixer)) {
            case BASS.BASS_ACTIVE_PLAYING: return "audio_playing";
            case BASS.BASS_ACTIVE_PAUSED: return "audio_paused";
            case BASS.BASS_ACTIVE_STALLED: return "audio_stalled";
            default: return "audio_stopped";
        }
    }

    private static void controls(String control) {
        List<? extends Track> list = activeList();
        int size = list == null ? 0 : list.size();
        switch (control) {
            case "Play":
                // Reopens when the selection has changed since the last Play or nothing is
                // playing; otherwise it only resumes, which for radio is the only option.
                if (activeChan != 5 && (ActiveTrack != loadedTrack || isState("audio_stopped"))) {
                    Play();
                } else if (mixer != 0) {
                    BASS.BASS_ChannelPlay(mixer, false);
                    sendState();
                }
                break;
            case "Pause":
                BASS.BASS_ChannelPause(mixer);
                sendState();
                break;
            case "Previous":
                // Wraps backwards: at index 0 in a list of 5 this gives (0 - 1 + 5) % 5 = 4;
                // Forward wraps 4 to 0.
                if (size > 0) playAt((activeIndex() - 1 + size) % size);
                break;
            case "Forward":
                if (size > 0) playAt(Shuffle ? shuffled(size) : (activeIndex() + 1) % size);
                break;
        }
    }

    private static int shuffled(int size) {
        if (size < 2) return 0;
        // Draws from size - 1 values and moves any value at or above the current index up by one:
        // with size 5 and current 2, a draw of 2 gives 3 and 3 gives 4, so 2 is never picked.
        int next = random.nextInt(size - 1);
        return next >= activeIndex() ? next + 1 : next;
    }

    private static void playAt(int i) {
        if (activeChan == 5) {
            LoadRadio(i);
        } else {
            load(activeChan, activeList(), i);
            Play();
        }
    }

    private static final BASS.SYNCPROC endSync = new BASS.SYNCPROC() {
        public void SYNCPROC(int handle, final int channel, int data, Object user) {
            // BASS calls this on its own thread, so the work is posted to the main thread; a sync
            // left from a mixer that has since been replaced is ignored.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (channel == mixer) onTrackEnd();
                }
            });
        }
    };

    /**
     * At a track's end: repeat one plays it again, shuffle a random other track, repeat all (-1 or
     * 2) wraps after the last track, and repeat off stops there.
     */
    private static void onTrackEnd() {
        // Listeners learn of the end before the next track is chosen.
        broadcast(new Intent("SyncEndEvent"));
        int size = activeList().size();
        int index = activeIndex();
        if (repeatstate == 1) {
            playAt(index);
        } else if (Shuffle && size > 1) {
            playAt(shuffled(size));
        } else if (index + 1 < size) {
            playAt(index + 1);
        } else if (repeatstate != 0 && size > 0) {
            playAt(0);
        } else {
            sendState();
        }
    }

    private static void broadcast(Intent intent) {
        if (context != null) LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static void sendState() {
        Intent intent = new Intent("PlayerStatesEvents");
        intent.putExtra("PlayerStates", state());
        broadcast(intent);
    }

    private static void sendInfos() {
        Intent intent = new Intent("PlayerInfos");
        // The screens read the playing track from this extra.
        intent.putExtra("PlayerInfo", ActiveTrack);
        broadcast(intent);
    }

    private static void onRequest(String request) {
        // With nothing loaded there is nothing to tell; the screens read an empty list's first entry.
        if ("Open".equals(request) && ActiveTrack != null) {
            sendState();
            sendInfos();
            // Gives a newly opened screen the station's last buffering, header or title message.
            if (activeChan == 5 && lastRadioRequest != null) broadcast(lastRadioRequest);
        } else if ("Main".equals(request)) {
            broadcast(new Intent("ListMain"));
        }
    }

    @Subscribe
    public void onRequestsEvents(RequestsEvents event) {
        onRequest(event.requests);
    }

    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("PlayerControls".equals(intent.getAction())) {
                // String.valueOf turns a missing extra into "null", which matches no case in
                // controls and so does nothing.
                controls(String.valueOf(intent.getStringExtra("Controls")));
            } else {
                onRequest(intent.getStringExtra("Requests"));
            }
        }
    };

    private final BroadcastReceiver widgetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter delivers only these three actions.
            switch (intent.getAction()) {
                case "previous":
                    controls("Previous");
                    break;
                case "next":
                    controls("Forward");
                    break;
                case "play":
                    // The widget has one button that toggles between play and pause.
                    controls(isState("audio_playing") ? "Pause" : "Play");
                    break;
            }
        }
    };

    // ______________________________________________ EFFECTS ______________________________________________

    public static void SetupEq() {
        // preAmpFx doubles as the sign that the whole equalizer chain is attached, so enabling
        // twice adds nothing.
        if (EQEnabled && mixer != 0 && preAmpFx == 0) {
            for (int i = 0; i < eqFx.length; i++) {
                eqFx[i] = BASS.BASS_ChannelSetFX(mixer, BASS_FX.BASS_FX_BFX_PEAKEQ, 0);
                EqualizerEvents(i);
            }
            preAmpFx = BASS.BASS_ChannelSetFX(mixer, BASS_FX.BASS_FX_BFX_VOLUME, 0);
            // Forces applyPreAmp to send the value to the new volume effect even if it matches the
            // old one.
            appliedPreAmp = Float.NaN;
            applyPreAmp();
        } else if (!EQEnabled && preAmpFx != 0) {
            // Removal clears every band handle, so EqualizerEvents skips all bands until the chain
            // is added again.
            for (int i = 0; i < eqFx.length; i++) {
                BASS.BASS_ChannelRemoveFX(mixer, eqFx[i]);
                eqFx[i] = 0;
            }
            BASS.BASS_ChannelRemoveFX(mixer, preAmpFx);
            preAmpFx = 0;
        }
    }

    public static void EqualizerEvents(int band) {
        // A band without an effect is skipped; its gain stays in eqGain and is applied when
        // SetupEq attaches the band.
        if (band < 0 || band >= eqFx.length || eqFx[band] == 0) return;
        BASS_FX.BASS_BFX_PEAKEQ p = new BASS_FX.BASS_BFX_PEAKEQ();
        p.lBand = band;
        p.fCenter = eqfCenter[band];
        p.fBandwidth = 1f;
        p.fGain = eqGain[band];
        p.lChannel = BASS_FX.BASS_BFX_CHANALL;
        BASS.BASS_FXSetParameters(eqFx[band], p);
    }

    private static void applyPreAmp() {
        // Skips unchanged values, so the 100 ms poll calls BASS only after preAmp changes.
        if (preAmpFx == 0 || preAmp == appliedPreAmp) return;
        BASS_FX.BASS_BFX_VOLUME p = new BASS_FX.BASS_BFX_VOLUME();
        p.lChannel = 0;
        p.fVolume = preAmp;
        BASS.BASS_FXSetParameters(preAmpFx, p);
        appliedPreAmp = preAmp;
    }

    // The equalizer screen changes preAmp without telling the engine, so it is picked up here.
    private static final Runnable preAmpWatcher = new Runnable() {
        @Override
        public void run() {
            applyPreAmp();
            // Reposts itself, keeping the poll going until onDestroy removes it.
            handler.postDelayed(this, 100);
        }
    };

    public static void SetupLimiter() {
        if (LimiterEnabled && mixer != 0 && limiterFx == 0) {
            // Priorities 0 to 3 for the equalizer, limiter, band pass and mono effects set their
            // order in the chain.
            limiterFx = BASS.BASS_ChannelSetFX(mixer, BASS_FX.BASS_FX_BFX_COMPRESSOR2, 1);
            LimiterEvents();
        } else if (!LimiterEnabled && limiterFx != 0) {
            BASS.BASS_ChannelRemoveFX(mixer, limiterFx);
            limiterFx = 0;
        }
    }

    public static void LimiterEvents() {
        if (limiterFx == 0) return;
        BASS_FX.BASS_BFX_COMPRESSOR2 p = new BASS_FX.BASS_BFX_COMPRESSOR2();
        p.fAttack = limiterParams[0];
        p.fRelease = limiterParams[1];
        p.fThreshold = limiterParams[2];
        p.fRatio = limiterParams[3];
        p.fGain = limiterParams[4];
        p.lChannel = BASS_FX.BASS_BFX_CHANALL;
        BASS.BASS_FXSetParameters(limiterFx, p);
    }

    public static void SetupBandPass() {
        if (BandPassEnabled && mixer != 0 && bandPassFx == 0) {
            bandPassFx = BASS.BASS_ChannelSetFX(mixer, BASS_FX.BASS_FX_BFX_BQF, 2);
            BPEvents();
        } else if (!BandPassEnabled && bandPassFx != 0) {
            BASS.BASS_ChannelRemoveFX(mixer, bandPassFx);
            bandPassFx = 0;
        }
    }

    public static void BPEvents() {
        if (bandPassFx == 0) return;
        BASS_FX.BASS_BFX_BQF p = new BASS_FX.BASS_BFX_BQF();
        p.lFilter = BandPassFilter;
        p.fGain = bandpassParams[0];
        p.fCenter = bandpassParams[1];
        p.fBandwidth = bandpassParams[2];
        p.fQ = bandpassParams[3];
        p.fS = bandpassParams[4];
        p.lChannel = BASS_FX.BASS_BFX_CHANALL;
        BASS.BASS_FXSetParameters(bandPassFx, p);
    }

    /**
     * Mono mixes both channels into each output channel.
     */
    public static void SetupMono() {
        if (MonoEnabled && mixer != 0 && monoFx == 0) {
            monoFx = BASS.BASS_ChannelSetFX(mixer, BASS_FX.BASS_FX_BFX_MIX, 3);
            BASS_FX.BASS_BFX_MIX p = new BASS_FX.BASS_BFX_MIX();
            int both = BASS_FX.BASS_BFX_CHAN1 | BASS_FX.BASS_BFX_CHAN2;
            // Both output channels take channel 1 plus channel 2.
            p.lChannel = new int[]{both, both};
            BASS.BASS_FXSetParameters(monoFx, p);
        } else if (!MonoEnabled && monoFx != 0) {
            BASS.BASS_ChannelRemoveFX(mixer, monoFx);
            monoFx = 0;
        }
    }

    public static void onBASS_ChannelAttributes(String what) {
        // With no stream the values stay in ChannelAttributes, and startChannel applies them when
        // a stream opens.
        if (mixer == 0) return;
        switch (what) {
            case "pitch":
                BASS.BASS_ChannelSetAttribute(mixer, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, ChannelAttributes[0]);
                break;
            case "samplerate":
                if (bass_channelinfo != null) {
                    // Offset from the source rate: a 44100 Hz file with an offset of 500 plays at
                    // 44600 Hz.
                    BASS.BASS_ChannelSetAttribute(mixer, BASS.BASS_ATTRIB_FREQ, bass_channelinfo.freq + ChannelAttributes[1]);
                }
                break;
            case "balance":
                BASS.BASS_ChannelSetAttribute(mixer, BASS.BASS_ATTRIB_PAN, ChannelAttributes[2]);
                break;
            case "vol":
                BASS.BASS_ChannelSetAttribute(mixer, BASS.BASS_ATTRIB_VOL, ChannelAttributes[3]);
                break;
        }
    }

    // ______________________________________________ RECORDING ______________________________________________

    public static void InitRec() {
        // Each screen start calls this: a live channel is kept, else its buffers would be written twice.
        if (BASS.BASS_ChannelIsActive(RecChan) == BASS.BASS_ACTIVE_PLAYING) return;
        // Default recording device; the channel below records 2 channels at 44100 Hz with flags 0,
        // the format writeWavHeader declares.
        BASS.BASS_RecordInit(-1);
        RecChan = BASS.BASS_RecordStart(44100, 2, 0, recordProc, null);
    }

    private static final BASS.RECORDPROC recordProc = new BASS.RECORDPROC() {
        public boolean RECORDPROC(int handle, ByteBuffer buffer, int length, Object user) {
            synchronized (recLock) {
                if (recFile != null) {
                    byte[] bytes = new byte[length];
                    // duplicate() copies the bytes without moving the buffer's own position.
                    buffer.duplicate().get(bytes);
                    try {
                        recFile.write(bytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Returns true so recording continues; while recFile is null the data is dropped and
            // the channel keeps running between recordings.
            return true;
        }
    };

    /**
     * Writes what RecChan delivers into a new WAV file in IxnoVel/AudioRecords/.
     */
    public static void StartRec() {
        InitRec();   // RecChan is gone after RecordAdapter's BASS_RecordFree
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/IxnoVel/AudioRecords/");
        dir.mkdirs();
        // Names are stamped to the second, so two recordings started in the same second share a
        // file.
        String name = "Record_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".wav";
        synchronized (recLock) {
            try {
                recFile = new RandomAccessFile(new File(dir, name), "rw");
                // Truncates a file that already exists under that name.
                recFile.setLength(0);
                // Reserves the 44 header bytes that StopRec fills in once the data length is
                // known.
                recFile.write(new byte[44]);
            } catch (Exception e) {
                e.printStackTrace();
                // On failure Recording stays false and no event is posted.
                recFile = null;
                return;
            }
        }
        Recording = true;
        postRecordEvent(true);
    }

    public static void StopRec() {
        synchronized (recLock) {
            if (recFile != null) {
                try {
                    // Data length is the file size minus the header: 176444 bytes gives 176400,
                    // one second at 44100 Hz × 2 channels × 2 bytes.
                    writeWavHeader(recFile, (int) recFile.length() - 44);
                    recFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                recFile = null;
            }
        }
        // Cleared and announced even when no file was open.
        Recording = false;
        postRecordEvent(false);
    }

    private static void postRecordEvent(final boolean recording) {
        // Posted so EventBus subscribers receive it on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new RecordEvents(recording));
            }
        });
    }

    /**
     * 16-bit stereo PCM at 44100 Hz, as InitRec records.
     */
    private static void writeWavHeader(RandomAccessFile f, int dataLength) throws java.io.IOException {
        ByteBuffer b = ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The RIFF size covers everything after its own 8 bytes: the 36 remaining header bytes
        // plus the data.
        b.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2).putInt(44100)
                .putInt(44100 * 4).putShort((short) 4).putShort((short) 16);
        b.put("data".getBytes()).putInt(dataLength);
        // Overwrites the zero placeholder written by StartRec.
        f.seek(0);
        f.write(b.array());
    }

    // ______________________________________________ NET RADIO ______________________________________________

    /**
     * Opens station i's URL off the main thread and plays it; the screens get "RadioRequests" for
     * the buffering, the station's icy headers and the stream titles.
     */
    public static void LoadRadio(final int i) {
        if (i < 0 || i >= UrlStrings.size()) return;
        // The current stream is freed at once, so playback stops while the station connects.
        freeStreams();
        activeChan = 5;
        RadioIndex = i;
        ActiveTrack = UrlStrings.get(i);
        broadcast(new Intent("ListCovers"));
        final String url = UrlStrings.get(i).getTitle();
        // This call's number; the worker and its posted updates check it against radioRequest to
        // learn whether a newer station was chosen.
        final int request = ++radioRequest;
        sendRadio("buffering", "Connecting...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking connect, which is why it runs on a worker thread.
                final int stream = BASS.BASS_StreamCreateURL(url, 0, BASS.BASS_STREAM_STATUS, null, null);
                long started = System.currentTimeMillis();
                int progress = 0;
                while (stream != 0 && progress < 100 && request == radioRequest && System.currentTimeMillis() - started < 3000) {
                    // Buffer fill as a percentage of 16384 bytes: 8192 bytes buffered shows 50%.
                    // The wait ends at 100%, after 3 seconds, on a newer request or on
                    // interruption.
                    progress = (int) Math.min(100, BASS.BASS_StreamGetFilePosition(stream, BASS.BASS_FILEPOS_BUFFER) * 100 / 16384);
                    postRadio(request, "buffering", "Buffering... " + progress + "%");
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                // The result goes back to the main thread, where radioRequest and the channel
                // fields are changed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRadioConnected(request, stream);
                    }
                });
            }
        }).start();
    }

    private static void onRadioConnected(int request, int stream) {
        if (request != radioRequest) {
            // A newer station was chosen meanwhile, so this connection is freed and ignored.
            BASS.BASS_StreamFree(stream);
            return;
        }
        if (stream == 0) {
            sendState();
            sendRadio("buffering", "Error connecting!");
            return;
        }
        // No tempo stream is made for radio, so chan and mixer share one handle and freeStreams
        // frees it once through mixer.
        chan = mixer = stream;
        BASS.BASS_ChannelSetSync(stream, BASS.BASS_SYNC_META, 0, metaSync, null);
        // Playing first: the screens show the station's list entry on "audio_playing", then what the stream says.
        startChannel();
        String[] http = (String[]) BASS.BASS_ChannelGetTags(stream, BASS.BASS_TAG_HTTP);
        String[] icy = (String[]) BASS.BASS_ChannelGetTags(stream, BASS.BASS_TAG_ICY);
        stringRadioStatus = http != null ? http : icy;
        if (stringRadioStatus != null) {
            for (String line : stringRadioStatus) {
                int colon = line.indexOf(':');
                // The key is trimmed and lowercased, so "ICY-Name: X" reaches the screens as mode
                // "icy-name" with data "X"; a line without a colon gets an empty key and is
                // skipped.
                String key = colon > 0 ? line.substring(0, colon).trim().toLowerCase(Locale.US) : "";
                if (key.equals("icy-name") || key.equals("icy-url")) {
                    sendRadio(key, line.substring(colon + 1).trim());
                }
            }
        }
        // Sends the current title at once instead of waiting for the next metadata change.
        onMeta(stream);
    }

    private static final BASS.SYNCPROC metaSync = new BASS.SYNCPROC() {
        public void SYNCPROC(int handle, final int channel, int data, Object user) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Metadata from a station that has since been replaced is ignored.
                    if (channel == chan) onMeta(channel);
                }
            });
        }
    };

    private static void onMeta(int stream) {
        String meta = (String) BASS.BASS_ChannelGetTags(stream, BASS.BASS_TAG_META);
        if (meta == null) return;
        int start = meta.indexOf("StreamTitle='");
        if (start < 0) return;
        start += "StreamTitle='".length();
        // "StreamTitle='Song';" yields "Song"; without the closing "';" the title runs to the end
        // of the tag.
        int end = meta.indexOf("';", start);
        sendRadio("BASS_TAG_META", meta.substring(start, end < 0 ? meta.length() : end));
    }

    private static void postRadio(final int request, final String mode, final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Progress from a connection that is no longer current is dropped.
                if (request == radioRequest) sendRadio(mode, data);
            }
        });
    }

    private static void sendRadio(String mode, String... data) {
        Intent intent = new Intent("RadioRequests");
        intent.putExtra("Mode", mode);
        // Sent as a String array, along with the station index.
        intent.putExtra("Index", RadioIndex);
        intent.putExtra("data", data);
        // Remembered so that onRequest can replay it to a screen that opens later.
        lastRadioRequest = intent;
        broadcast(intent);
    }
}
