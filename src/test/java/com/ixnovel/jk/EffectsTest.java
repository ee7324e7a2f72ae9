/*
 * Robolectric tests that work the effect controls and check the result inside BASS. Effects are
 * found by scanning the FX handles of AuxEngine.mixer, and channel attributes are read back
 * directly. setUp writes two WAV files, resets AuxEngine's static effect settings, starts the
 * engine and plays the first track, so a mixer channel exists for every test. Each screen a test
 * opens is kept in screens, and tearDown closes them all before destroying the engine.
 */
package com.ixnovel.jk;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.ixnovel.jk.Activities.EffetcsActivity;
import com.ixnovel.jk.Fragments.BandPassFragment;
import com.ixnovel.jk.Fragments.EqualizerFragment;
import com.ixnovel.jk.Fragments.LimiterFragment;
import com.ixnovel.jk.Fragments.SlidersFragment;
import com.ixnovel.jk.Fragments.SwitchesFragment;
import com.ixnovel.jk.services.AuxEngine;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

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

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ServiceController<AuxEngine> engine;
    /**
     * Every activity the helpers build, closed in tearDown.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("music");
        TestMedia.wav(music, "a.wav", "Alpha", "Ann", "First", "Jazz", 60, 440);
        TestMedia.wav(music, "b.wav", "Beta", "Bob", "First", "Jazz", 60, 440);
        TestMedia.media(music);
        // AuxEngine keeps these settings in static fields, so they are reset for each test. The
        // limiter values match the defaults that the limiter test expects after its menu reset.
        AuxEngine.EQEnabled = AuxEngine.LimiterEnabled = AuxEngine.BandPassEnabled = AuxEngine.MonoEnabled = false;
        Arrays.fill(AuxEngine.eqGain, 0f);
        AuxEngine.preAmp = 1f;
        AuxEngine.limiterParams = new Float[]{1f, 1000f, -10f, 4f, 0f};
        AuxEngine.BandPassFilter = 0;
        AuxEngine.ChannelAttributes = new Float[]{0f, 0f, 0f, 1f};
        engine = TestMedia.startEngine();
        // Tracks are listed in the background; loading must wait until both files are known.
        TestMedia.await(() -> AuxEngine.trackList.size() == 2);
        AuxEngine.LoadSongs(0);
        // Playing leaves a live mixer channel for fx and attribute to query.
        AuxEngine.Play();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        // Screens are closed first, while the engine they talk to still exists.
        engine.destroy();
    }

    /** The fragment, hosted alone in an activity. */
    private View host(Fragment fragment) {
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).setup();
        screens.add(c);
        // commitNow attaches the fragment synchronously; the idle then runs what its creation
        // posted.
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    /** EffetcsActivity on the page of the given fragment class; that page's view. */
    private View effects(Class<?> page) {
        ActivityController<EffetcsActivity> c = Robolectric.buildActivity(EffetcsActivity.class).setup();
        screens.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the view of the first fragment of that class the activity holds, failing if
        // there is none.
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.getView();
        }
        throw new AssertionError(page + " not shown");
    }

    private static View row(View list, int id, int position) {
        // Drained first so pending binds are done and the holder exists.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = (RecyclerView) list.findViewById(id);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the switch of SwitchesFragment's row: 0 limiter, 1 equalizer, 2 band-pass, 3 mono. */
    private static void toggle(View switches, int position) {
        row(switches, R.id.recyclerswitches, position).findViewById(R.id.effectsswitch).performClick();
    }

    /** A finger put down and lifted on a vertical bar where it gives that progress. */
    private static void drag(View seek, int progress) {
        // The top of the bar gives 100, and the extra half step aims at the middle of the wanted
        // value; for example a height of 200 and progress 75 give y = 200 * 25.5 / 100 = 51.
        float y = seek.getHeight() * (100 - progress + 0.5f) / 100f;
        // A down and an up at the same point act as a tap, without any move in between.
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
    }

    /** Opens the screen's popup menu and picks the item with that id. */
    private static void menu(View screen, int item) {
        screen.findViewById(R.id.btnmenu).performClick();
        // The popup's content is a ListView whose items are the menu's MenuItems.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == item) {
                // performItemClick calls the list's item listener, just as a tap would.
                list.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /**
     * Parameters of the live effects of one kind, read back through BASS by handle, up to a new one's
     * handle. Effects go with their freed channel, so all live ones are on the playing channel.
     */
    private static <T> List<T> fx(Class<T> kind) throws Exception {
        // A throwaway volume effect reveals the next handle BASS will hand out; it is removed at
        // once and marks the upper bound of the scan.
        int last = BASS.BASS_ChannelSetFX(AuxEngine.mixer, BASS_FX.BASS_FX_BFX_VOLUME, 0);
        BASS.BASS_ChannelRemoveFX(AuxEngine.mixer, last);
        List<T> found = new ArrayList<>();
        for (int h = 1; h < last; h++) {
            T p = kind.newInstance();
            // Only handles whose effect matches the parameter class are collected.
            if (BASS.BASS_FXGetParameters(h, p)) found.add(p);
        }
        return found;
    }

    private static float[] eqGains() throws Exception {
        List<BASS_FX.BASS_BFX_PEAKEQ> bands = fx(BASS_FX.BASS_BFX_PEAKEQ.class);
        float[] gains = new float[bands.size()];
        // Each band's gain goes to the slot given by its lBand; a band missing from the scan
        // leaves 0 in its slot.
        for (BASS_FX.BASS_BFX_PEAKEQ b : bands) gains[b.lBand] = b.fGain;
        return gains;
    }

    private static float attribute(int attrib) {
        BASS.FloatValue v = new BASS.FloatValue();
        // The call's success is asserted so that a bad handle does not pass as a zero value.
        assertTrue(BASS.BASS_ChannelGetAttribute(AuxEngine.mixer, attrib, v));
        return v.value;
    }

    @Test
    public void equalizerSwitchBandsPresetAndPreAmp() throws Exception {
        View switches = host(new SwitchesFragment());
        toggle(switches, 1);
        // With every eqGain at 0, switching on gives ten bands at 0 dB.
        assertArrayEquals(new float[10], eqGains(), 0);

        View eq = effects(EqualizerFragment.class);
        // Progress 75 on band 3 is expected to give +5 dB.
        drag(row(eq, R.id.recyclereq, 3).findViewById(R.id.Seek1), 75);
        assertEquals(5f, eqGains()[3], 0);
        menu(eq, R.id.menu_fullbass);
        // Full bass is expected to put 10 dB on the first two bands and 0 on the rest.
        assertArrayEquals(new float[]{10, 10, 0, 0, 0, 0, 0, 0, 0, 0}, eqGains(), 0);

        drag(eq.findViewById(R.id.SeekPreAmp), 80);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the engine's preAmp watch
        // Progress 80 on the pre-amp means 6 dB, applied as the linear gain BASS_BFX_dB2Linear
        // gives.
        assertEquals((float) BASS_FX.BASS_BFX_dB2Linear(6), fx(BASS_FX.BASS_BFX_VOLUME.class).get(0).fVolume, 0);
        // A newly opened effects screen shows the pre-amp where it was left.
        assertEquals(80, ((SeekBar) effects(EqualizerFragment.class).findViewById(R.id.SeekPreAmp)).getProgress());

        toggle(switches, 1);
        // Switching off removes both the bands and the pre-amp volume effect.
        assertEquals(0, fx(BASS_FX.BASS_BFX_PEAKEQ.class).size() + fx(BASS_FX.BASS_BFX_VOLUME.class).size());
    }

    @Test
    public void limiterMenuRestoresDefaultsAndBandPassTypeComesFromItsMenu() throws Exception {
        // Non-default values are set before the page opens, so the switch applies them; -30 is
        // expected as the threshold.
        AuxEngine.limiterParams = new Float[]{20f, 500f, -30f, 15f, 5f};
        View limiter = effects(LimiterFragment.class);
        limiter.findViewById(R.id.eqswitch).performClick();
        assertEquals(-30f, fx(BASS_FX.BASS_BFX_COMPRESSOR2.class).get(0).fThreshold, 0);
        menu(limiter, R.id.menu_default);
        BASS_FX.BASS_BFX_COMPRESSOR2 c = fx(BASS_FX.BASS_BFX_COMPRESSOR2.class).get(0);
        // The default menu item brings back all five values set in setUp.
        assertArrayEquals(new float[]{1, 1000, -10, 4, 0}, new float[]{c.fAttack, c.fRelease, c.fThreshold, c.fRatio, c.fGain}, 0);
        // Opening the page again leaves the default ratio as it is.
        effects(LimiterFragment.class);
        assertEquals(4f, AuxEngine.limiterParams[3], 0);

        View bandPass = effects(BandPassFragment.class);
        bandPass.findViewById(R.id.eqswitch).performClick();
        // BandPassFilter 0 from setUp gives a low-pass filter.
        assertEquals(BASS_FX.BASS_BFX_BQF_LOWPASS, fx(BASS_FX.BASS_BFX_BQF.class).get(0).lFilter);
        menu(bandPass, R.id.menu_highpass);
        assertEquals(BASS_FX.BASS_BFX_BQF_HIGHPASS, fx(BASS_FX.BASS_BFX_BQF.class).get(0).lFilter);
        bandPass.findViewById(R.id.eqswitch).performClick();
        // With both switches off, neither effect is left on the channel.
        limiter.findViewById(R.id.eqswitch).performClick();
        assertEquals(0, fx(BASS_FX.BASS_BFX_BQF.class).size() + fx(BASS_FX.BASS_BFX_COMPRESSOR2.class).size());
    }

    @Test
    public void monoSwitchMixesBothSidesAndComesOff() throws Exception {
        View switches = host(new SwitchesFragment());
        toggle(switches, 3);
        int both = BASS_FX.BASS_BFX_CHAN1 | BASS_FX.BASS_BFX_CHAN2;
        // Mono makes each of the two output channels take both input channels.
        assertArrayEquals(new int[]{both, both}, fx(BASS_FX.BASS_BFX_MIX.class).get(0).lChannel);
        toggle(switches, 3);
        assertEquals(0, fx(BASS_FX.BASS_BFX_MIX.class).size());
    }

    @Test
    public void slidersSetVolumeBalanceSampleRateAndPitch() {
        View sliders = host(new SlidersFragment());
        // Expected results: volume 53 gives 0.53, balance 25 gives pan 0.5, sample rate 75 gives
        // 9250 Hz, and pitch 75 gives 5.
        drag(sliders.findViewById(R.id.SeekVolume), 53);
        drag(sliders.findViewById(R.id.SeekBalance), 25);
        drag(sliders.findViewById(R.id.SeekSampleRate), 75);
        drag(sliders.findViewById(R.id.SeekPich), 75);
        // A rebuilt fragment puts the bars back where they were and sends the same values.
        for (int i = 0; i < 2; i++, host(new SlidersFragment())) {
            assertEquals(0.53f, attribute(BASS.BASS_ATTRIB_VOL), 1e-6);
            assertEquals(0.5f, attribute(BASS.BASS_ATTRIB_PAN), 1e-6);
            assertEquals(8000 + 1250, attribute(BASS.BASS_ATTRIB_FREQ), 0);
            assertEquals(5f, attribute(BASS_FX.BASS_ATTRIB_TEMPO_PITCH), 1e-5);
        }
    }

    @Test
    public void effectsFollowTheTrackToTheNextStream() throws Exception {
        AuxEngine.eqGain[2] = 7f;
        AuxEngine.preAmp = 2f;
        AuxEngine.BandPassFilter = 2;
        View switches = host(new SwitchesFragment());
        // Turns on all four switches: limiter, equalizer, band-pass and mono.
        for (int i = 0; i < 4; i++) toggle(switches, i);
        drag(host(new SlidersFragment()).findViewById(R.id.SeekPich), 30);
        // The mixer handle before the track change, to prove a new stream is made.
        int before = AuxEngine.mixer;

        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("PlayerControls").putExtra("Controls", "Forward"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Beta", AuxEngine.ActiveTrack.getTitle());
        assertTrue(AuxEngine.mixer != before);
        // Each setting is expected again on the new stream: band 2 at 7 dB, pre-amp 2, the setUp
        // limiter threshold, BandPassFilter 2 as band-pass, one mix effect, and pitch -4 from the
        // drag to 30.
        assertEquals(7f, eqGains()[2], 0);
        assertEquals(2f, fx(BASS_FX.BASS_BFX_VOLUME.class).get(0).fVolume, 0);
        assertEquals(-10f, fx(BASS_FX.BASS_BFX_COMPRESSOR2.class).get(0).fThreshold, 0);
        assertEquals(BASS_FX.BASS_BFX_BQF_BANDPASS, fx(BASS_FX.BASS_BFX_BQF.class).get(0).lFilter);
        assertEquals(1, fx(BASS_FX.BASS_BFX_MIX.class).size());
        assertEquals(-4f, attribute(BASS_FX.BASS_ATTRIB_TEMPO_PITCH), 1e-5);
    }
}
