package com.ixnovel.jk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnovel.jk.Activities.EffetcsActivity;
import com.ixnovel.jk.CoverFlow.CoverFlowOpenGL;
import com.ixnovel.jk.Fragments.CoverFragment;
import com.ixnovel.jk.Fragments.LimiterFragment;
import com.ixnovel.jk.Pagers.MyPager;
import com.ixnovel.jk.Views.CircularSeekBar;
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
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ServiceController<AuxEngine> engine;
    private ActivityController<?> activity;

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("music");
        TestMedia.wav(music, "a.wav", "Alpha", "Ann", "First", "Jazz", 5, 440);
        TestMedia.wav(music, "b.wav", "Beta", "Bob", "Second", "Rock", 5, 440);
        // The file the cover flow's bitmap check looks for; the WAVs carry only text tags.
        Files.copy(getClass().getResourceAsStream("/audio/art.mp3"), new File(music, "art.mp3").toPath());
        TestMedia.media(music);
        engine = TestMedia.startEngine();
        TestMedia.await(() -> AuxEngine.trackList.size() == 3);
    }

    @After
    public void tearDown() {
        if (activity != null) activity.pause().stop().destroy();
        engine.destroy();
        // Static flag the effects test turns on through the limiter switch; reset so it does not
        // carry into the next test.
        AuxEngine.LimiterEnabled = false;
    }

    /** Feeds a gesture of DOWN, MOVEs and UP in the view's own coordinates, 20 ms apart. */
    private static void gesture(View view, float... xy) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is DOWN, the last UP, the rest MOVE; a single pair sends only DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Since i steps by 2, event times are 20 ms apart: three points give DOWN at 0, MOVE
            // at 20 and UP at 40 ms.
            MotionEvent event = MotionEvent.obtain(down, down + 10 * i, action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void coverFlowFollowsTheEngineReportsSwipesAndPlaysTheTappedTile() throws Exception {
        // The flow is built while the engine's index is 2; the index is set to 0 only afterwards.
        AuxEngine.SongsIndex = 2;
        activity = Robolectric.buildActivity(FragmentActivity.class).setup();
        ((FragmentActivity) activity.get()).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new CoverFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        CoverFlowOpenGL flow = CoverFragment.mCoverFlow;
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        final List<Integer> onTop = new ArrayList<>();
        // Collects the Total extra of each CoverTotalEvent sent after the fragment was built;
        // earlier ones are not seen.
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onTop.add(intent.getIntExtra("Total", -1));
            }
        }, new IntentFilter("CoverTotalEvent"));
        AuxEngine.SongsIndex = 0;
        // The stopped-state broadcast makes the flow take the engine's new index, recorded as the
        // first 0.
        broadcasts.sendBroadcast(new Intent("PlayerStatesEvents").putExtra("PlayerStates", "audio_stopped"));
        shadowOf(Looper.getMainLooper()).idle();

        float w = flow.getWidth(), h = flow.getHeight();
        // From the engine's index 0, one tile on, then a long swipe back that stops at the first.
        gesture(flow, w * 0.8f, h / 2, w * 0.6f, h / 2, w * 0.8f - w / 3, h / 2);
        // Starts near the left edge and drags right across 80% of the width; the flow must stop at
        // the first tile.
        gesture(flow, w * 0.1f, h / 2, w * 0.9f, h / 2, w * 0.9f, h / 2);
        // The engine's index is reported as the swipes are.
        assertEquals(Arrays.asList(0, 1, 0), onTop);

        // A tap beside the centre tile plays nothing; one on it plays that track.
        gesture(flow, w * 0.95f, h / 2, w * 0.95f, h / 2);
        // Still stopped: a tap at 95% of the width lands beside the centre tile.
        assertTrue(AuxEngine.isState("audio_stopped"));
        // A tap on the centre, where tile 0 now is, plays the first track.
        gesture(flow, w / 2, h / 2, w / 2, h / 2);
        assertTrue(AuxEngine.isState("audio_playing"));
        assertEquals(AuxEngine.trackList.get(0).getTitle(), AuxEngine.ActiveTrack.getTitle());

        // Each shown tile asked for its cover; the track with a picture gets its bitmap.
        int art = 0;
        while (!AuxEngine.trackList.get(art).getPath().endsWith("art.mp3")) art++;
        // Private array of tiles, indexed like trackList; bitmaps arrive asynchronously, so the
        // test waits for the art.mp3 tile to get one.
        Field records = CoverFlowOpenGL.class.getDeclaredField("mRecords");
        records.setAccessible(true);
        final CoverFlowOpenGL.CoverFlowRecord tile = ((CoverFlowOpenGL.CoverFlowRecord[]) records.get(flow))[art];
        final Field bitmap = CoverFlowOpenGL.CoverFlowRecord.class.getDeclaredField("mBitmap");
        bitmap.setAccessible(true);
        TestMedia.await(() -> bitmap.get(tile) != null);
    }

    @Test
    public void effectsPagerIgnoresSwipesAndBarsApplyOnlyDrags() throws Exception {
        // Gives the engine a loaded, playing track before the effects screen opens.
        AuxEngine.LoadSongs(0);
        AuxEngine.Play();
        AuxEngine.limiterParams = new Float[]{1f, 1000f, -10f, 4f, 0f};
        // Band 0 starts at 0 dB, so the later 5 dB can only come from the drag.
        AuxEngine.eqGain[0] = 0f;
        activity = Robolectric.buildActivity(EffetcsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MyPager pager = (MyPager) activity.get().findViewById(R.id.container);
        float w = pager.getWidth(), y = pager.getHeight() - 5;
        // Paging is off at first: a long right-to-left swipe leaves page 0, while setCurrentItem
        // still moves it.
        gesture(pager, w * 0.9f, y, w * 0.7f, y, w * 0.1f, y);
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0, false);
        pager.setPagingEnabled(true);
        gesture(pager, w * 0.9f, y, w * 0.7f, y, w * 0.1f, y);
        assertEquals(1, pager.getCurrentItem());

        // Limiter: a drag around the attack bar is applied to the effect, setProgress only shown.
        LimiterFragment.switchCompat.performClick();
        View page = (View) LimiterFragment.switchCompat.getParent().getParent();
        View row = ((RecyclerView) page.findViewById(R.id.recyclerlimiter)).findViewHolderForAdapterPosition(0).itemView;
        CircularSeekBar attack = (CircularSeekBar) row.findViewById(R.id.circularseek);
        float size = attack.getWidth();
        // Drags from the middle of the right edge to the bottom centre, a quarter turn, expected
        // to set and apply an attack of 50.
        gesture(attack, size, size / 2, size / 2, size, size / 2, size);
        assertEquals(50f, appliedAttack(), 0);
        // setProgress updates the label to 10 ms but must not reach the effect, which stays at 50.
        attack.setProgress(10);
        assertEquals("10 ms", ((TextView) row.findViewById(R.id.txtvalues)).getText().toString());
        assertEquals(50f, appliedAttack(), 0);

        // Equalizer: a drag up a band sets its gain, setProgress only moves the label.
        RecyclerView bands = (RecyclerView) activity.get().findViewById(R.id.recyclereq);
        SeekBar band = (SeekBar) bands.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.Seek1);
        float height = band.getHeight();
        // Dragging from half to a quarter of the height moves the bar to 75 and band 0 to 5 dB;
        // with setProgress(20) reading -6 dB, both pairs fit gain = progress / 5 − 10.
        gesture(band, 5, height / 2, 5, height / 4, 5, height / 4);
        assertEquals(75, band.getProgress());
        assertEquals(5f, AuxEngine.eqGain[0], 0);
        band.setProgress(20);
        TextView label = (TextView) ((View) bands.getParent().getParent()).findViewById(R.id.txtinfos);
        assertTrue(label.getText().toString().endsWith("Gain: -6db"));
        assertEquals(5f, AuxEngine.eqGain[0], 0);
    }

    /** The attack the limiter effect of the engine's channel is running with. */
    private static float appliedAttack() throws Exception {
        // Reads the private static handle of the limiter effect and asks BASS for the compressor
        // parameters it holds.
        Field fx = AuxEngine.class.getDeclaredField("limiterFx");
        fx.setAccessible(true);
        BASS_FX.BASS_BFX_COMPRESSOR2 params = new BASS_FX.BASS_BFX_COMPRESSOR2();
        assertTrue(BASS.BASS_FXGetParameters((Integer) fx.get(null), params));
        return params.fAttack;
    }
}
