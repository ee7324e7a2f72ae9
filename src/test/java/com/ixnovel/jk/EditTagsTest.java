/*
 * Robolectric tests of the tag editor that copy sample audio from the test resources into a
 * temporary folder, open EditTagsActivity on the copy through its "Path" extra, type into the
 * editor's row fields, save through the menu and read the file back with jaudiotagger. The helpers
 * share one controller, so at most one editor is alive at a time: open closes the previous one,
 * and tearDown closes the last. The cover tests start an ImageSearchServer over a folder of
 * generated PNGs and point the "ImageSearchUrl" preference at it. They then follow the search from
 * the editor into CoversActivity and back to the saved artwork.
 */
package com.ixnovel.jk;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnovel.jk.Activities.CoversActivity;
import com.ixnovel.jk.Activities.EditTagsActivity;
import com.ixnovel.jk.Activities.InfoActivity;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import standin.ImageSearchServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditTagsTest {
    /**
     * Each test copies into fresh folders here, and JUnit deletes them afterwards, so edits never
     * reach the resource files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The editor opened most recently, or null when none is open.
     */
    private ActivityController<EditTagsActivity> controller;

    @After
    public void tearDown() {
        // Lifecycle steps run in Android's order; the null check covers tests that never open an
        // editor.
        if (controller != null) controller.pause().stop().destroy();
        // Cleared so that the @After run following an open does not destroy the same activity
        // twice.
        controller = null;
    }

    private File copy(String name) throws Exception {
        // A new folder on each call lets a test copy the same name more than once, since
        // Files.copy fails if the target already exists.
        File file = new File(tmp.newFolder(), name);
        Files.copy(getClass().getResourceAsStream("/audio/" + name), file.toPath());
        return file;
    }

    /** Opens the editor on a file as the song menus do, closing the one opened before. */
    private EditTagsActivity open(File file) {
        tearDown();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTagsActivity.class).putExtra("Path", file.getPath());
        // setup() drives the activity through create, start and resume and makes it visible, so
        // its lists are laid out when the test reads them.
        controller = Robolectric.buildActivity(EditTagsActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Returns the EditText with the given id inside the given adapter row of the given list.
     * findViewHolderForAdapterPosition gives null for a row that has not been laid out, so only
     * rows that are on screen can be reached.
     */
    private static EditText field(EditTagsActivity activity, int list, int row, int field) {
        RecyclerView rows = (RecyclerView) activity.findViewById(list);
        return (EditText) rows.findViewHolderForAdapterPosition(row).itemView.findViewById(field);
    }

    private static String save(EditTagsActivity activity) {
        // clickMenuItem returns whether the menu handled the item, so a missing or unhandled save
        // item fails here instead of at the toast check.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_save));
        // Runs the work the click posted to the main thread before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void mp3EditsOfBothTagVersionsAreSaved() throws Exception {
        File file = copy("song.mp3");
        // The artist is read before editing so the test can check that an untouched field survives
        // the save.
        String artist = ((MP3File) AudioFileIO.read(file)).getID3v2Tag().getFirst(FieldKey.ARTIST);
        EditTagsActivity activity = open(file);
        // The second list, the ID3v1 rows, is only shown for MP3 files; the Ogg, FLAC and M4A test
        // expects it GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recyclertags2).getVisibility());
        assertEquals("Mp3 Title", field(activity, R.id.recyclertags, 1, R.id.editText).getText().toString());
        // Row layout as the asserts below read it back: in the first list row 1 holds the title,
        // row 0's second field the year, and row 4 the genre and BPM. In the second list row 2
        // holds the title and row 1 the track and year.
        field(activity, R.id.recyclertags, 1, R.id.editText).setText("V2 Title");
        field(activity, R.id.recyclertags, 0, R.id.editText2).setText("1999");
        field(activity, R.id.recyclertags, 4, R.id.editText).setText("Ambient");
        field(activity, R.id.recyclertags, 4, R.id.editText2).setText("120");
        field(activity, R.id.recyclertags, 7, R.id.editText).setText("2020 Harbor Co");
        field(activity, R.id.recyclertags, 10, R.id.editText).setText("Tide Records");
        field(activity, R.id.recyclertags, 11, R.id.editText).setText("http://harbor.example/");
        field(activity, R.id.recyclertags2, 2, R.id.editText).setText("V1 Title");
        field(activity, R.id.recyclertags2, 1, R.id.editText).setText("7");
        field(activity, R.id.recyclertags2, 1, R.id.editText2).setText("1988");
        assertEquals("Tags saved", save(activity));

        // A fresh read from disk, so the checks see what was written rather than anything the
        // activity holds.
        MP3File mp3 = (MP3File) AudioFileIO.read(file);
        assertEquals("V2 Title", mp3.getID3v2Tag().getFirst(FieldKey.TITLE));
        assertEquals("1999", mp3.getID3v2Tag().getFirst(FieldKey.YEAR));
        assertEquals("120", mp3.getID3v2Tag().getFirst(FieldKey.BPM));
        assertEquals(artist, mp3.getID3v2Tag().getFirst(FieldKey.ARTIST));
        assertEquals("V1 Title", mp3.getID3v1Tag().getFirst(FieldKey.TITLE));
        assertEquals("1988", mp3.getID3v1Tag().getFirst(FieldKey.YEAR));
        assertEquals("7", mp3.getID3v1Tag().getFirst(FieldKey.TRACK));
        // The screen is reloaded from the file, and the song's Infos read the new title.
        assertEquals("V2 Title", field(activity, R.id.recyclertags, 1, R.id.editText).getText().toString());
        activity = open(file);
        String[] shown = {"Ambient", "2020 Harbor Co", "Tide Records", "http://harbor.example/"};
        int[] rows = {4, 7, 10, 11};
        for (int i = 0; i < rows.length; i++)
            assertEquals(shown[i], field(activity, R.id.recyclertags, rows[i], R.id.editText).getText().toString());
        // InfoActivity only needs the "Path" extra; the intent has no component because
        // buildActivity supplies the class.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, new Intent().putExtra("Path", file.getPath())).setup().get();
        RecyclerView infos = (RecyclerView) info.findViewById(R.id.recyclerinfo);
        TestMedia.layout(infos);
        assertEquals("V2 Title", ((TextView) infos.getChildAt(0).findViewById(R.id.txtsubtitle)).getText().toString());
    }

    @Test
    public void oggFlacAndM4aEditsAreSaved() throws Exception {
        // The files have no track, genre or BPM; those empty fields must not stop the save.
        int[][] at = {{1, R.id.editText}, {0, R.id.editText2}, {4, R.id.editText}, {4, R.id.editText2},
                {3, R.id.editText}, {5, R.id.editText}, {6, R.id.editText}, {7, R.id.editText}, {8, R.id.editText}};
        // typed[i] goes into row at[i][0], field at[i][1]; for example i = 1 puts "2020" into row
        // 0's second field, the year.
        String[] typed = {"Title X", "2020", "Ambient", "120", "Album X", "Comment X", "Composer X", "Copyright X", "Original X"};
        for (String name : new String[]{"song.ogg", "song.flac", "song.m4a"}) {
            File file = copy(name);
            String artist = AudioFileIO.read(file).getTag().getFirst(FieldKey.ARTIST);
            EditTagsActivity activity = open(file);
            // Each assert carries the file name as its message, so a failure shows which of the
            // three formats broke.
            assertEquals(name, View.GONE, activity.findViewById(R.id.recyclertags2).getVisibility());
            RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recyclertags);
            // The last row laid out is expected to be the Original Artist row.
            View last = rows.getChildAt(rows.getChildCount() - 1);
            assertEquals(name, "Original Artist", ((TextView) last.findViewById(R.id.txttitle)).getText().toString());
            // The typing only happens after the rows have bound again, so each edit must land in
            // the field of the row now showing it.
            rebind(activity, R.id.recyclertags);
            for (int i = 0; i < typed.length; i++) field(activity, R.id.recyclertags, at[i][0], at[i][1]).setText(typed[i]);
            assertEquals(name, "Tags saved", save(activity));
            // Every value typed must come back in the same row and field after reloading from the
            // file.
            activity = open(file);
            for (int i = 0; i < typed.length; i++)
                assertEquals(name, typed[i], field(activity, R.id.recyclertags, at[i][0], at[i][1]).getText().toString());

            // getTag is used because these formats have a single tag, unlike the two ID3 versions
            // of an MP3.
            Tag tag = AudioFileIO.read(file).getTag();
            assertEquals(name, "Title X", tag.getFirst(FieldKey.TITLE));
            assertEquals(name, "2020", tag.getFirst(FieldKey.YEAR));
            assertEquals(name, artist, tag.getFirst(FieldKey.ARTIST));
        }
    }

    @Test
    public void editingAnId3v23TitleKeepsItsYearAndPicture() throws Exception {
        File file = copy("art.mp3");
        // The picture bytes are taken before the edit so they can be compared byte for byte after
        // the save.
        byte[] picture = ((MP3File) AudioFileIO.read(file)).getID3v2Tag().getFirstArtwork().getBinaryData();
        EditTagsActivity activity = open(file);
        // The year must already be shown from the v2.3 tag before any edit.
        assertEquals("2001", field(activity, R.id.recyclertags, 0, R.id.editText2).getText().toString());
        field(activity, R.id.recyclertags, 1, R.id.editText).setText("New Title");
        assertEquals("Tags saved", save(activity));

        Tag tag = ((MP3File) AudioFileIO.read(file)).getID3v2Tag();
        assertEquals("New Title", tag.getFirst(FieldKey.TITLE));
        assertEquals("2001", tag.getFirst(FieldKey.YEAR));
        assertArrayEquals(picture, tag.getFirstArtwork().getBinaryData());
    }

    /** Has the lists bind their rows again, as after a data change, on holders that showed other rows. */
    private static void rebind(EditTagsActivity activity, int... lists) {
        // notifyDataSetChanged makes every row bind again; the idle then runs that pass before the
        // caller touches the fields.
        for (int list : lists) ((RecyclerView) activity.findViewById(list)).getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mp3EditsAfterTheListsRebindLandInTheirFields() throws Exception {
        File file = copy("song.mp3");
        EditTagsActivity activity = open(file);
        // Both lists are rebound before typing, so holders may now show rows other than those they
        // first bound.
        rebind(activity, R.id.recyclertags, R.id.recyclertags2);
        field(activity, R.id.recyclertags, 3, R.id.editText).setText("New Album");
        field(activity, R.id.recyclertags2, 0, R.id.editText).setText("new.mp3");
        assertEquals("Tags saved", save(activity));
        MP3File mp3 = (MP3File) AudioFileIO.read(file);
        assertEquals("New Album", mp3.getID3v2Tag().getFirst(FieldKey.ALBUM));
        // These untouched fields must still hold what the file had; an edit that landed in the
        // wrong holder would change them.
        assertEquals("Rock", mp3.getID3v2Tag().getFirst(FieldKey.GENRE));
        assertEquals("3", mp3.getID3v1Tag().getFirst(FieldKey.TRACK));
    }

    /** Picks the given rows of the delete dialog and confirms. */
    private static void delete(EditTagsActivity activity, Integer... rows) {
        // Asserting the click result catches a missing delete item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_delete));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The indices select rows of the dialog's list; the callers use 0 and 1 for the two ID3
        // versions.
        dialog.setSelectedIndices(rows);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The main looper is drained so the delete and any reload have finished before the file is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletingMp3TagsRemovesTheChosenVersions() throws Exception {
        File file = copy("song.mp3");
        EditTagsActivity activity = open(file);
        assertEquals("Tags saved", save(activity));
        // Row 0 removes only the ID3v1 tag, and the ID3v2 title must survive it.
        delete(activity, 0);
        MP3File mp3 = (MP3File) AudioFileIO.read(file);
        assertFalse(mp3.hasID3v1Tag());
        assertEquals("Mp3 Title", mp3.getID3v2Tag().getFirst(FieldKey.TITLE));
        // Row 1 then removes the ID3v2 tag as well.
        delete(activity, 1);
        mp3 = (MP3File) AudioFileIO.read(file);
        assertFalse(mp3.hasID3v2Tag());
        assertEquals("Tags deleted", ShadowToast.getTextOfLatestToast());
        // With no tags left, the reloaded editor shows an empty title.
        assertEquals("", field(activity, R.id.recyclertags, 1, R.id.editText).getText().toString());
    }

    private static void png(File dir, String name, int width, int height) throws Exception {
        // A new TYPE_INT_RGB image has all pixels zero, so the files differ only in size and name.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", new File(dir, name));
    }

    @Test
    public void coverSearchListsMatchesAndThePickedOneBecomesTheArtwork() throws Exception {
        File images = tmp.newFolder("images");
        // The test expects two results for the artist: both files whose names hold it in different
        // case, and not "Other band.png".
        png(images, "Mp3 Artist live.png", 40, 30);
        png(images, "mp3 artist studio.png", 20, 20);
        png(images, "Other band.png", 10, 10);
        ImageSearchServer server = new ImageSearchServer(images);
        server.start();
        try {
            // commit writes synchronously, so the activity reads the server's address when it
            // opens.
            RuntimeEnvironment.getApplication().getSharedPreferences("AuxPrefs", Context.MODE_PRIVATE).edit()
                    .putString("ImageSearchUrl", server.baseUrl()).commit();
            // The file has a picture, which the picked one replaces.
            File file = copy("art.mp3");
            EditTagsActivity activity = open(file);
            activity.findViewById(R.id.imgcover).performClick();
            // Robolectric only records the started intent, so the test builds CoversActivity from
            // it itself.
            Intent search = shadowOf(activity).getNextStartedActivity();
            assertEquals("Mp3 Artist", search.getStringExtra("Artist"));

            ActivityController<CoversActivity> covers = Robolectric.buildActivity(CoversActivity.class, search).setup();
            final RecyclerView grid = (RecyclerView) covers.get().findViewById(R.id.recyclerCovers);
            // The search runs off the main thread; await polls until the grid has results.
            TestMedia.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
            assertEquals(2, grid.getAdapter().getItemCount());
            // An explicit 1080 by 1920 measure and layout creates the view holders that
            // findViewHolderForAdapterPosition needs.
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            View first = grid.findViewHolderForAdapterPosition(0).itemView;
            // The label is width * height of the first result, so "40 * 30" shows the live image
            // comes first.
            assertEquals("40 * 30", ((TextView) first.findViewById(R.id.txtartist1)).getText().toString());
            first.findViewById(R.id.relartist).performClick();
            // Picking a cover finishes the search screen.
            assertTrue(covers.get().isFinishing());
            covers.pause().stop().destroy();

            // The cover is saved after the pick, so the test waits for its toast before reading
            // the file.
            TestMedia.await(() -> "Cover saved".equals(ShadowToast.getTextOfLatestToast()));
            org.jaudiotagger.tag.Tag saved = ((MP3File) AudioFileIO.read(file)).getID3v2Tag();
            assertEquals("Mp3 Title", saved.getFirst(org.jaudiotagger.tag.FieldKey.TITLE));
            // One artwork only, and its bytes must equal the PNG file exactly, not a re-encoding
            // of it.
            assertEquals(1, saved.getArtworkList().size());
            assertEquals("image/png", saved.getFirstArtwork().getMimeType());
            byte[] art = saved.getFirstArtwork().getBinaryData();
            assertArrayEquals(Files.readAllBytes(new File(images, "Mp3 Artist live.png").toPath()), art);
        } finally {
            // Stopped in finally so a failing assert still shuts the server down.
            server.stop();
        }
    }

    @Test
    public void coverSearchSendsAccentsAndApostrophesAndShowsAnErrorPageAsAnError() throws Exception {
        File images = tmp.newFolder("images");
        png(images, "Sinéad O'Connor live.png", 40, 30);
        ImageSearchServer server = new ImageSearchServer(images);
        server.start();
        try {
            // The name carries an accent and an apostrophe, which must reach the server unchanged
            // for the one file to match.
            Intent search = new Intent(RuntimeEnvironment.getApplication(), CoversActivity.class).putExtra("Artist", "Sinéad O'Connor");
            // The second address changes the path so that the server does not know it.
            for (String address : new String[]{server.baseUrl(), server.baseUrl().replace("Image", "Web")}) {
                RuntimeEnvironment.getApplication().getSharedPreferences("AuxPrefs", Context.MODE_PRIVATE).edit()
                        .putString("ImageSearchUrl", address).commit();
                ActivityController<CoversActivity> covers = Robolectric.buildActivity(CoversActivity.class, search).setup();
                final RecyclerView grid = (RecyclerView) covers.get().findViewById(R.id.recyclerCovers);
                final View window = covers.get().getWindow().getDecorView();
                // Only waits for an adapter; in the error case it may stay empty.
                TestMedia.await(() -> grid.getAdapter() != null);
                if (address.equals(server.baseUrl())) {
                    // A single match shows the query reached the server with the name intact.
                    assertEquals(1, grid.getAdapter().getItemCount());
                } else {
                    // The unknown address answers with a "404 Not Found" page.
                    TestMedia.await(() -> TestMedia.find(window, Snackbar.SnackbarLayout.class) != null);
                    // The text is the first TextView found inside the Snackbar layout.
                    TextView shown = TestMedia.find(TestMedia.find(window, Snackbar.SnackbarLayout.class), TextView.class);
                    assertEquals("Error connecting!", shown.getText().toString());
                }
                // Each pass closes its screen before the next one reads the changed preference.
                covers.pause().stop().destroy();
            }
        } finally {
            server.stop();
        }
    }
}
