/*
 * Robolectric test of the recording screen. setUp writes a three-second 440 Hz tone and points the
 * system property bass.record.wav at it, and the assertions expect the recording to capture that
 * tone. It then starts the engine on an empty library and opens RecordActivity; tearDown closes
 * the screen, frees the BASS recording device and clears the property. record() toggles the
 * floating button around a sleep; the test checks the WAV written under IxnoVel/AudioRecords,
 * plays it from its row, records again and deletes one file through the row menu.
 */
package com.ixnovel.jk;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnovel.jk.Activities.RecordActivity;
import com.ixnovel.jk.Adapters.RecordAdapter;
import com.ixnovel.jk.services.AuxEngine;
import com.un4seen.bass.BASS;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ServiceController<AuxEngine> engine;
    private ActivityController<RecordActivity> screen;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File tone = TestMedia.wav(tmp.newFolder("in"), "tone.wav", "Tone", "", "", "", 3, 440);
        System.setProperty("bass.record.wav", tone.getPath());
        TestMedia.media(tmp.newFolder("music"));
        engine = TestMedia.startEngine();
        AuxEngine.Recording = false;
        screen = Robolectric.buildActivity(RecordActivity.class).setup();
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        // Frees the recording device BASS opened, so the next test can open it again.
        BASS.BASS_RecordFree();
        engine.destroy();
        System.clearProperty("bass.record.wav");
    }

    /**
     * The first click must start recording and the second stop it; the sleep sets the length.
     */
    private void record(long millis) throws Exception {
        View fab = screen.get().findViewById(R.id.fab);
        fab.performClick();
        assertTrue(AuxEngine.Recording);
        Thread.sleep(millis);
        fab.performClick();
        assertFalse(AuxEngine.Recording);
    }

    @Test
    public void recordsTheDeviceIntoAListedWavThatPlaysAndDeletes() throws Exception {
        screen.pause().stop().destroy();
        screen = Robolectric.buildActivity(RecordActivity.class).setup();   // the screen opened again
        File dir = new File(Environment.getExternalStorageDirectory(), "IxnoVel/AudioRecords");
        // Timed around the recording so the file's length can be checked against real elapsed
        // time.
        long start = System.nanoTime();
        record(1000);
        double seconds = (System.nanoTime() - start) / 1e9;

        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(files[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav.array(), 0, 4));
        assertEquals("WAVE", new String(wav.array(), 8, 4));
        // Canonical 44-byte WAV header read little-endian: channel count at 22, sample rate at 24,
        // bits per sample at 34.
        assertEquals(2, wav.getShort(22));
        assertEquals(44100, wav.getInt(24));
        assertEquals(16, wav.getShort(34));
        // Data size at offset 40 divided by 4 bytes per stereo 16-bit frame; the data must fill
        // the whole file after the header.
        int frames = wav.getInt(40) / 4;
        assertEquals(wav.capacity() - 44, frames * 4);
        // For example 1.1 s elapsed must give about 48510 frames, give or take 0.3 s, which is
        // 13230 frames.
        assertEquals(seconds, frames / 44100.0, 0.3);
        int peak = 0, crossings = 0;
        // Compares each frame's left sample with the previous frame's, 4 bytes back, and counts
        // sign changes; a sine crosses zero twice per cycle, so 880 crossings in one second of
        // data give 880 / 2 / 1.0 = 440 Hz.
        for (int i = 1; i < frames; i++) {
            short left = wav.getShort(44 + i * 4), before = wav.getShort(40 + i * 4);
            peak = Math.max(peak, Math.abs(left));
            if ((left >= 0) != (before >= 0)) crossings++;
        }
        // The source tone peaks at 20000, so a peak over 10000 shows signal rather than silence.
        assertTrue(peak > 10000);
        assertEquals(440, crossings / 2.0 / (frames / 44100.0), 20);

        RecyclerView list = (RecyclerView) screen.get().findViewById(R.id.recyclerRecord);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(files[0].getName(), ((TextView) row.findViewById(R.id.txttitle)).getText().toString());
        row.findViewById(R.id.lindetail).performClick();
        // Clicking the row plays the file on the adapter's channel.
        assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(RecordAdapter.chan));

        record(500);   // the row took the device: recording must start it again
        // 44 + 44100 bytes is the header plus a quarter second at 44100 Hz stereo 16-bit (176400
        // bytes per second), so both files, the half-second one included, hold audio.
        for (File f : dir.listFiles()) assertTrue(f.length() > 44 + 44100);

        shadowOf(Looper.getMainLooper()).idle();
        row = list.findViewHolderForAdapterPosition(0).itemView;
        File first = new File(dir, ((TextView) row.findViewById(R.id.txttitle)).getText().toString());
        row.findViewById(R.id.more).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The first item of the row's popup menu is expected to be the delete, confirmed through
        // the alert dialog that follows.
        menu.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.exists());
        // One recording remains, counted in the folder, the adapter and the laid-out rows.
        assertEquals(1, dir.listFiles().length);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, list.getChildCount());
    }
}
