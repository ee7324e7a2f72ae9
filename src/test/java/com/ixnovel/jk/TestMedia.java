package com.ixnovel.jk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.ixnovel.jk.Activities.MainActivity;
import com.ixnovel.jk.services.AuxEngine;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import standin.MediaStoreProvider;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test fixtures: tagged PCM WAV files, the MediaStore stand-in filled from a folder, and a wait
 * that runs the main looper while background work finishes.
 */
public class TestMedia {

    /** A mono 8 kHz 16-bit sine wave with the given tags. */
    public static File wav(File dir, String name, String title, String artist, String album, String genre,
                           double seconds, double frequency) throws Exception {
        dir.mkdirs();
        int frames = (int) (8000 * seconds);
        ByteBuffer pcm = ByteBuffer.allocate(frames * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < frames; i++) {
            pcm.putShort((short) (Math.sin(2 * Math.PI * frequency * i / 8000) * 20000));
        }
        File file = new File(dir, name);
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.array()), format, frames),
                AudioFileFormat.Type.WAVE, file);
        AudioFile audioFile = AudioFileIO.read(file);
        Tag tag = audioFile.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.GENRE, genre);
        audioFile.commit();
        return file;
    }

    /** Registers the MediaStore stand-in for the authority "media", filled from folder. */
    public static MediaStoreProvider media(File folder) {
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        provider.scan(folder);
        return provider;
    }

    /**
     * Starts the engine as the app does, on a library with nothing played yet. Its state is static,
     * so each test begins from this one.
     */
    public static ServiceController<AuxEngine> startEngine() {
        MainActivity.fragSelection = 1;
        AuxEngine.VisualsMode = 0;
        AuxEngine.ActiveTrack = null;
        AuxEngine.activeChan = 0;
        AuxEngine.SongsIndex = AuxEngine.ArtistsIndex = AuxEngine.AlbumsIndex = AuxEngine.PlaylistIndex = AuxEngine.GenreIndex = AuxEngine.RadioIndex = 0;
        AuxEngine.repeatstate = 0;
        AuxEngine.Shuffle = false;
        AuxEngine.folders = new ArrayList<>();
        AuxEngine.Artistqueue = new ArrayList<>();
        AuxEngine.trackList = new ArrayList<>();
        AuxEngine.playlistList = new ArrayList<>();
        AuxEngine.UrlStrings = new ArrayList<>();
        return Robolectric.buildService(AuxEngine.class).create().startCommand(0, 1);
    }

    /** Lays a screen's list out on a large area, so its rows exist without a window. */
    public static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
    }

    /** The first view of that type in a view tree. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Opens a row's overflow menu ("more") and clicks the item with that title; gives the dialog it opens. */
    public static Dialog popupItem(Activity activity, View row, String title) {
        row.findViewById(R.id.more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView items = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
