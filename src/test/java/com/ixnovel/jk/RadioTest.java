package com.ixnovel.jk;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnovel.jk.Activities.MainActivity;
import com.ixnovel.jk.Fragments.ControlsFragment;
import com.ixnovel.jk.Fragments.CoverFragment;
import com.ixnovel.jk.services.AuxEngine;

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

import standin.RadioServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private RadioServer server;
    private ServiceController<AuxEngine> engine;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private int port;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the app's permission checks see them held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        File music = tmp.newFolder("music");
        TestMedia.wav(music, "a.wav", "Alpha", "Ann", "First", "Jazz", 0.4, 440);
        TestMedia.wav(music, "b.wav", "Beta", "Bob", "Second", "Rock", 0.4, 550);
        // Only the music folder is scanned into the library, so the station files never become
        // tracks and the engine lists exactly two.
        TestMedia.media(music);
        File station = tmp.newFolder("station");
        // The stream titles the test later expects are these file names without extension; each
        // file lasts two seconds, so the title moves on to the second one while the test waits.
        TestMedia.wav(station, "1 Morning Song.wav", "x", "x", "x", "x", 2, 440);
        TestMedia.wav(station, "2 Evening Song.wav", "x", "x", "x", "x", 2, 660);
        // This name and URL come back as the icy-name and icy-url headers shown in the Details
        // dialog.
        server = new RadioServer(station, "Test FM", "http://test.fm/");
        port = server.start();
        engine = TestMedia.startEngine();
        // The list fills asynchronously; waiting for both songs keeps the activity from starting
        // on a half-filled list.
        TestMedia.await(() -> AuxEngine.trackList.size() == 2);
        AuxEngine.stringRadioStatus = null;
        MainActivity.fragSelection = 1;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        engine.destroy();
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so a dialog whose show was posted to the looper is the one returned.
     */
    private static MaterialDialog latest() {
        idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Scrolls then idles so the holder at that position is bound; for an off-screen position
     * findViewHolderForAdapterPosition would otherwise give null.
     */
    private static View row(MaterialDialog dialog, int position) {
        RecyclerView rows = TestMedia.find(dialog.getView(), RecyclerView.class);
        rows.scrollToPosition(position);
        idle();
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void anAddedStationPlaysWithItsNameAndStreamTitlesAndItsListCanBeEdited() throws Exception {
        String url = "http://127.0.0.1:" + port + "/";
        // The radio menu opens a dialog whose positive button leads to the add-station form.
        shadowOf(activity).clickMenuItem(R.id.menu_radio);
        latest().getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog form = latest();
        ((EditText) form.findViewById(R.id.editText)).setText(url);
        ((EditText) form.findViewById(R.id.editText2)).setText("My station");
        // Saving the form is expected to open the station list, with the URL as the row's title
        // and the name as its artist line.
        form.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog list = latest();
        assertEquals(url, text(row(list, 0), R.id.txttitle));
        assertEquals("My station", text(row(list, 0), R.id.txtartist));

        // The row's detail area starts the station; the controls fragment found below then shows
        // the stream.
        row(list, 0).findViewById(R.id.lindetail).performClick();
        View controls = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ControlsFragment) controls = fragment.getView();
        }
        final View shown = controls;
        // Waits for the server's icy-name as subtitle and the first stream title as title.
        TestMedia.await(() -> text(shown, R.id.txtsubtitle).equals("Test FM")
                && text(shown, R.id.txttitle).equals("1 Morning Song"));
        assertEquals(5, AuxEngine.activeChan);
        // The cover flow showed the songs; now it holds the one station, on top.
        assertEquals("1/1", CoverFragment.txtTotal.getText().toString());
        assertTrue(AuxEngine.isState("audio_playing"));
        // Pausing and resuming the activity must still leave a stream title on screen.
        controller.pause().resume();
        idle();
        assertTrue(text(shown, R.id.txttitle).endsWith(" Song"));
        // After the two-second first file the server sends the next title.
        TestMedia.await(() -> text(shown, R.id.txttitle).equals("2 Evening Song"));

        // Details shows the server's response headers; the metadata interval must match the
        // server's own constant.
        String details = ((MaterialDialog) TestMedia.popupItem(activity, row(list, 0), "Details")).getContentView().getText().toString();
        assertTrue(details.contains("ICY 200 OK"));
        assertTrue(details.contains("icy-name: Test FM"));
        assertTrue(details.contains("icy-url: http://test.fm/"));
        assertTrue(details.contains("icy-metaint: " + RadioServer.METAINT));

        // Port 1 on localhost is expected to refuse the connection, so replaying the edited
        // station shows the connection error.
        MaterialDialog edit = (MaterialDialog) TestMedia.popupItem(activity, row(list, 0), "Edit url");
        edit.getInputEditText().setText("http://127.0.0.1:1/other");
        edit.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // The edit changes both the engine's stored station and the visible row.
        assertEquals("http://127.0.0.1:1/other", AuxEngine.UrlStrings.get(0).getTitle());
        assertEquals("http://127.0.0.1:1/other", text(row(list, 0), R.id.txttitle));
        row(list, 0).findViewById(R.id.lindetail).performClick();
        TestMedia.await(() -> text(shown, R.id.txtsubtitle).equals("Error connecting!"));

        ((MaterialDialog) TestMedia.popupItem(activity, row(list, 0), "Delete")).getActionButton(DialogAction.POSITIVE).performClick();
        // After confirming Delete, the engine's station list and the dialog's adapter are both
        // empty.
        idle();
        assertEquals(0, AuxEngine.UrlStrings.size());
        assertEquals(0, TestMedia.find(list.getView(), RecyclerView.class).getAdapter().getItemCount());
    }

    /**
     * The ShootCast form saves its fields into AuxEngine.ShootCastStrings and reads them back when
     * opened again.
     */
    @Test
    public void theShootCastFormKeepsItsValues() {
        // Nine preset slots; slot 8 starts at "32" so the change to "128" made through the spinner
        // is visible.
        AuxEngine.ShootCastStrings = new String[]{"", "", "0", "", "", "", "", "", "32"};
        shadowOf(activity).clickMenuItem(R.id.menu_shootcast);
        MaterialDialog form = latest();
        ((EditText) row(form, 0).findViewById(R.id.editText)).setText("localhost:8000");
        ((EditText) row(form, 3).findViewById(R.id.editText)).setText("Night show");
        ((AppCompatSpinner) row(form, 2).findViewById(R.id.spinner2)).setSelection(8);
        row(form, 7).findViewById(R.id.checkbox).performClick();
        idle();
        form.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("localhost:8000", AuxEngine.ShootCastStrings[0]);
        assertEquals("Night show", AuxEngine.ShootCastStrings[3]);
        assertEquals("128", AuxEngine.ShootCastStrings[8]);

        // Reopening builds the form from the saved slots, so each field must show what was
        // entered.
        shadowOf(activity).clickMenuItem(R.id.menu_shootcast);
        form = latest();
        assertEquals("localhost:8000", text(row(form, 0), R.id.editText));
        assertEquals("Night show", text(row(form, 3), R.id.editText));
        assertEquals(8, ((AppCompatSpinner) row(form, 2).findViewById(R.id.spinner2)).getSelectedItemPosition());
        assertFalse(((CheckBox) row(form, 7).findViewById(R.id.checkbox)).isChecked());
        assertEquals("128", AuxEngine.ShootCastStrings[8]);
    }
}
