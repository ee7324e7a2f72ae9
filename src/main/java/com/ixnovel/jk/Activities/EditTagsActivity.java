/*
 * Lets the user view and rewrite one audio file's tags and cover. onCreate reads the intent
 * extras, sets up the two lists and calls LoadTags, which parses the file into a fresh GetMeta,
 * sets type and fills the adapters and their static edit arrays. The menu's Save runs SaveTags,
 * which copies those arrays back into meta and writes them, and then LoadTags again, so the screen
 * shows what the file now holds. A cover picked in CoversActivity comes back through the static
 * setUrlImage, which reaches the live instance through the activity field and runs LoadCover in
 * the background.
 */
package com.ixnovel.jk.Activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnovel.jk.CoverFlow.Cache.Dcache;
import com.ixnovel.jk.Adapters.AACAdapter;
import com.ixnovel.jk.Adapters.FLACAdapter;
import com.ixnovel.jk.Adapters.ID3V1Adapter;
import com.ixnovel.jk.Adapters.ID3V2Adapter;
import com.ixnovel.jk.Adapters.OGGAdapter;
import com.ixnovel.jk.Decorations.DividerItemDecoration;
import com.ixnovel.jk.MPLayer.Mplayer;
import com.ixnovel.jk.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Edits the tags of one file. The format is chosen by EncType as in InfoActivity.LoadInfos: an MP3
 * shows its ID3v2 and ID3v1 fields, Ogg Vorbis, FLAC and AAC their own eleven fields. The adapters
 * collect the edits in their static arrays, which Save writes back through Mplayer.GetMeta.
 */
public class EditTagsActivity extends AppCompatActivity {
    /**
     * Format codes held in type; NONE means the file was unreadable or of no supported format,
     * which hides Save and Delete and makes SaveTags do nothing.
     */
    static final int NONE = -1, MP3 = 0, OGG = 1, FLAC = 2, AAC = 3;
    /** The running instance, for setUrlImage; set in onCreate and cleared in onDestroy. */
    private static EditTagsActivity activity;
    ImageView imgcover;
    RecyclerView recyclerView, recyclerView2;
    /**
     * path comes from the "Path" extra, artist is the caller's artist used only for the cover
     * search text, and uri is the fallback cover address when the file has no picture.
     */
    String path, uri, artist;
    /**
     * Set by LoadTags and read by SaveTags, onPrepareOptionsMenu and LoadCover to pick the branch
     * for the loaded format.
     */
    int type = NONE;
    /**
     * Replaced on every LoadTags, so after a save or delete the values shown are read back from
     * the file, not kept from before.
     */
    Mplayer.GetMeta meta;

    /**
     * Shared by every Glide cover load: the image starts fully transparent and fades to opaque
     * over 1200 ms.
     */
    ViewPropertyAnimation.Animator animationObject = new ViewPropertyAnimation.Animator() {
        @Override
        public void animate(View view) {
            view.setAlpha(0f);
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            fadeAnim.setDuration(1200);
            fadeAnim.start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tags);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // "Path" is always given; "Artist", "AlbumId" and "Cover" only by some callers.
        path = getIntent().getStringExtra("Path");
        artist = getIntent().getStringExtra("Artist");
        uri = getIntent().getStringExtra("Cover");
        if (uri == null && getIntent().hasExtra("AlbumId")) {
            uri = "content://media/external/audio/albumart/" + getIntent().getLongExtra("AlbumId", 0);
        }
        setTitle(new File(path).getName());

        recyclerView = (RecyclerView) findViewById(R.id.recyclertags);
        recyclerView2 = (RecyclerView) findViewById(R.id.recyclertags2);
        // Both lists get the same layout manager and dividers, and take no part in nested
        // scrolling.
        for (RecyclerView list : new RecyclerView[]{recyclerView, recyclerView2}) {
            list.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            list.addItemDecoration(new DividerItemDecoration(getApplicationContext()));
            list.setNestedScrollingEnabled(false);
        }
        imgcover = (ImageView) findViewById(R.id.imgcover);
        imgcover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), CoversActivity.class);
                // The search text follows SearchText's order of preference: the tag artist, the
                // caller's artist, the tag title, then the file name.
                intent.putExtra("Artist", SearchText());
                startActivity(intent);
            }
        });
        // Registered before LoadTags so that setUrlImage can reach this instance from the moment
        // the screen exists.
        activity = this;
        LoadTags();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if no newer instance has replaced this one, so a second screen opened
        // before this one is destroyed keeps its registration.
        if (activity == this) {
            activity = null;
        }
    }

    /**
     * Reads the file again into a new GetMeta (its picture fields are never cleared) and rebuilds
     * the lists. The static edit arrays start as copies of the values read, so rows that were never
     * bound still save what the file holds.
     */
    private void LoadTags() {
        File file = new File(path);
        meta = new Mplayer.GetMeta(getBaseContext());
        // Reset before parsing, so if the reload fails the menu hides Save and Delete and SaveTags
        // writes nothing.
        type = NONE;
        // The second list holds the ID3v1 fields and is shown again only in the MP3 branch.
        recyclerView2.setVisibility(View.GONE);
        if (meta.LoadFileInfos(file)) {
            // The branches test EncType in this order; a type matching none of them leaves type at
            // NONE.
            if (meta.EncType.contains("mp3")) {
                type = MP3;
                meta.LoadMp3(file);
                // Row 0 of the ID3v1 list is the file name, so every ID3v1 field sits one index
                // later than its position in the tag; SaveTags reads from index 1 on for the same
                // reason.
                String[] v1 = Values(file.getName(), meta.V1Track, meta.V1Year, meta.V1Title, meta.V1Artist,
                        meta.V1Album, meta.V1Genre, meta.V1Comment);
                String[] v2 = Values(meta.V2Track, meta.V2Year, meta.V2Title, meta.V2Artist, meta.V2Album,
                        meta.V2Genre, meta.V2BPM, meta.V2Comment, meta.V2Composer, meta.V2Copyright, meta.V2Enc,
                        meta.V2OrgA, meta.V2Publisher, meta.V2Url);
                // Each static array gets its own copy, a separate object from the array passed to
                // the adapter constructor.
                ID3V1Adapter.StringsV1 = v1.clone();
                ID3V2Adapter.Stringsv2 = v2.clone();
                recyclerView.setAdapter(new ID3V2Adapter(v2));
                recyclerView2.setAdapter(new ID3V1Adapter(v1));
                recyclerView2.setVisibility(View.VISIBLE);
            } else if (meta.EncType.contains("Ogg Vorbis v1")) {
                type = OGG;
                meta.LoadOgg();
                String[] ogg = Values(meta.oggTrack, meta.oggYear, meta.oggTitle, meta.oggArtist, meta.oggAlbum,
                        meta.oggGenre, meta.oggBPM, meta.oggComment, meta.oggComposer, meta.oggCopyright, meta.oggOrgA);
                OGGAdapter.Stringsogg = ogg.clone();
                recyclerView.setAdapter(new OGGAdapter(ogg));
            } else if (meta.EncType.contains("FLAC")) {
                type = FLAC;
                meta.LoadFlac();
                String[] flac = Values(meta.FlacTrack, meta.FlacYear, meta.FlacTitle, meta.FlacArtist, meta.FlacAlbum,
                        meta.FlacGenre, meta.FlacBPM, meta.FlacComment, meta.FlacComposer, meta.FlacCopyright, meta.FlacOrgA);
                FLACAdapter.Stringsflac = flac.clone();
                recyclerView.setAdapter(new FLACAdapter(flac));
            } else if (meta.EncType.contains("AAC")) {
                type = AAC;
                meta.LoadMp4();
                String[] aac = Values(meta.MP4Track, meta.MP4Year, meta.MP4Title, meta.MP4Artist, meta.MP4Album,
                        meta.MP4Genre, meta.MP4BPM, meta.MP4Comment, meta.MP4Composer, meta.MP4Copyright, meta.MP4OrgA);
                AACAdapter.Stringsaac = aac.clone();
                recyclerView.setAdapter(new AACAdapter(aac));
            }
        }
        // Reached both when LoadFileInfos fails and when EncType matches no supported format.
        if (type == NONE) {
            recyclerView.setAdapter(null);
            Toast.makeText(getBaseContext(), "Tags of this file cannot be edited", Toast.LENGTH_LONG).show();
        }
        // Run after every load, so a picture just written into the file replaces the old cover on
        // screen.
        ShowCover();
        // Makes the system call onPrepareOptionsMenu again, so Save and Delete follow the type
        // found by this load.
        invalidateOptionsMenu();
    }

    /** The file's own picture if it has one, else the "Cover" extra. */
    private void ShowCover() {
        // An empty picture array counts as no picture, and the "Cover" or album-art address is
        // shown instead.
        if (meta.ImgData != null && meta.ImgData.length > 0) {
            Glide.with(getBaseContext()).load(meta.ImgData).animate(animationObject).error(R.drawable.placeholder).centerCrop().into(imgcover);
        } else {
            Glide.with(getBaseContext()).load(uri).animate(animationObject).error(R.drawable.placeholder).centerCrop().into(imgcover);
        }
    }

    /** Cover search text: the file's artist, else its title, else the file name. */
    private String SearchText() {
        // For example, with tag artist "Unknown Artist", an artist extra of "<unknown>" and tag
        // title "Intro", the search text is "Intro".
        if (meta != null && meta.TARTIST != null && !meta.TARTIST.equals("Unknown Artist")) {
            return meta.TARTIST;
        }
        if (artist != null && !artist.isEmpty() && !artist.equals("<unknown>")) {
            return artist;
        }
        if (meta != null && meta.TTITLE != null && !meta.TTITLE.equals("Unknown Title")) {
            return meta.TTITLE;
        }
        String name = new File(path).getName();
        // Strips only the last extension: "live.set.mp3" gives "live.set", while ".mp3" keeps its
        // whole name because the dot is at index 0.
        return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    /** Copies the values, with null (a field the file lacks) as "". */
    private static String[] Values(String... strings) {
        // The output keeps the argument order, and that order fixes the row indices that SaveTags
        // maps back to the GetMeta fields.
        String[] values = new String[strings.length];
        for (int i = 0; i < strings.length; i++) {
            values[i] = strings[i] != null ? strings[i] : "";
        }
        return values;
    }

    /**
     * Writes the edited values into the GetMeta fields of the loaded format and saves them. The
     * ID3v1 "File Name" row is shown only; the file is not renamed.
     */
    private boolean SaveTags() {
        boolean saved = false;
        try {
            // With type NONE no case matches and false is returned without touching the file.
            switch (type) {
                case MP3:
                    // The indices mirror the Values call in LoadTags: v1[0] is the file-name row
                    // and is skipped, v2 starts at 0.
                    String[] v1 = ID3V1Adapter.StringsV1, v2 = ID3V2Adapter.Stringsv2;
                    meta.V1Track = v1[1]; meta.V1Year = v1[2]; meta.V1Title = v1[3]; meta.V1Artist = v1[4];
                    meta.V1Album = v1[5]; meta.V1Genre = v1[6]; meta.V1Comment = v1[7];
                    meta.V2Track = v2[0]; meta.V2Year = v2[1]; meta.V2Title = v2[2]; meta.V2Artist = v2[3];
                    meta.V2Album = v2[4]; meta.V2Genre = v2[5]; meta.V2BPM = v2[6]; meta.V2Comment = v2[7];
                    meta.V2Composer = v2[8]; meta.V2Copyright = v2[9]; meta.V2Enc = v2[10]; meta.V2OrgA = v2[11];
                    meta.V2Publisher = v2[12]; meta.V2Url = v2[13];
                    saved = meta.SaveMp3Tags(true);
                    // The second call is made before the && test, so it runs even when the first
                    // save failed; the result is true only when both succeed.
                    saved = meta.SaveMp3Tags(false) && saved;
                    break;
                case OGG:
                    String[] ogg = OGGAdapter.Stringsogg;
                    meta.oggTrack = ogg[0]; meta.oggYear = ogg[1]; meta.oggTitle = ogg[2]; meta.oggArtist = ogg[3];
                    meta.oggAlbum = ogg[4]; meta.oggGenre = ogg[5]; meta.oggBPM = ogg[6]; meta.oggComment = ogg[7];
                    meta.oggComposer = ogg[8]; meta.oggCopyright = ogg[9]; meta.oggOrgA = ogg[10];
                    saved = meta.SaveOgg();
                    break;
                case FLAC:
                    String[] flac = FLACAdapter.Stringsflac;
                    meta.FlacTrack = flac[0]; meta.FlacYear = flac[1]; meta.FlacTitle = flac[2]; meta.FlacArtist = flac[3];
                    meta.FlacAlbum = flac[4]; meta.FlacGenre = flac[5]; meta.FlacBPM = flac[6]; meta.FlacComment = flac[7];
                    meta.FlacComposer = flac[8]; meta.FlacCopyright = flac[9]; meta.FlacOrgA = flac[10];
                    saved = meta.SaveFlac();
                    break;
                case AAC:
                    String[] aac = AACAdapter.Stringsaac;
                    meta.MP4Track = aac[0]; meta.MP4Year = aac[1]; meta.MP4Title = aac[2]; meta.MP4Artist = aac[3];
                    meta.MP4Album = aac[4]; meta.MP4Genre = aac[5]; meta.MP4BPM = aac[6]; meta.MP4Comment = aac[7];
                    meta.MP4Composer = aac[8]; meta.MP4Copyright = aac[9]; meta.MP4OrgA = aac[10];
                    saved = meta.SaveMp4();
                    break;
            }
        } catch (RuntimeException e) {
            // The tag library rejects some values with unchecked exceptions that GetMeta lets through.
            Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            // Any unchecked failure counts as not saved, even if one of the two MP3 saves had
            // already gone through.
            saved = false;
        }
        return saved;
    }

    /** Asks which MP3 tags to delete (both checked), then deletes them and reloads. */
    private void DeleteTags() {
        // Item 0 is ID3v1 and item 1 is ID3v2, and both start checked; the chosen indices go
        // straight into DeleteV1 and DeleteV2.
        new MaterialDialog.Builder(this)
                .title("Delete tags")
                .items("ID3v1", "ID3v2")
                .itemsCallbackMultiChoice(new Integer[]{0, 1}, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        List<Integer> chosen = Arrays.asList(which);
                        // With nothing checked, no tag is deleted and the file is not reloaded.
                        if (!chosen.isEmpty()) {
                            meta.DeleteV1 = chosen.contains(0);
                            meta.DeleteV2 = chosen.contains(1);
                            meta.DeleteMp3Tags(new File(path));
                            // Reloads so that the lists and cover show what is left in the file
                            // after deletion.
                            LoadTags();
                            Toast.makeText(getBaseContext(), "Tags deleted", Toast.LENGTH_LONG).show();
                        }
                        return true;
                    }
                })
                .positiveText("Delete")
                .negativeText("Cancel")
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_tags, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_save).setVisible(type != NONE);
        // Only MP3 tags can be deleted.
        menu.findItem(R.id.menu_delete).setVisible(type == MP3);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_save:
                // Save comes before reload: the reload reads the file again, so after a failed
                // save the screen falls back to the file's old values and the edits are dropped.
                boolean saved = SaveTags();
                LoadTags();
                Toast.makeText(getBaseContext(), saved ? "Tags saved" : "Tags not saved", Toast.LENGTH_LONG).show();
                return true;
            case R.id.menu_delete:
                DeleteTags();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by CoversAdapter with the picked cover's address just before CoversActivity finishes.
     * The image is downloaded off the UI thread; an MP3 gets it embedded, other formats only show it.
     */
    public static void setUrlImage(String url) {
        // Does nothing when no edit screen is alive or no address was given.
        if (activity != null && url != null) {
            // LoadCover is an inner class, so it is created on the registered instance and its
            // callbacks see that screen's meta and views.
            activity.new LoadCover().execute(url);
        }
    }

    private class LoadCover extends AsyncTask<String, Void, File> {

        @Override
        protected File doInBackground(String... params) {
            try {
                // The request runs synchronously here on the task's background thread, so the UI
                // thread never waits on the network.
                Response response = new OkHttpClient().newCall(new Request.Builder().url(params[0]).build()).execute();
                try {
                    // A non-success status yields null, which onPostExecute reports as "Cannot
                    // load the cover".
                    if (!response.isSuccessful()) {
                        return null;
                    }
                    // The body is written to a temporary file in the cache directory because
                    // EmbPictures.LoadImages takes a path, not bytes.
                    File file = File.createTempFile("cover", ".img", getCacheDir());
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(response.body().bytes());
                    } finally {
                        out.close();
                    }
                    return file;
                } finally {
                    response.close();
                }
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            // When the screen is closing, the downloaded file is removed and nothing is shown or
            // saved.
            if (isFinishing()) {
                if (file != null) file.delete();
                return;
            }
            Mplayer.EmbPictures pictures = new Mplayer.EmbPictures();
            if (file != null) {
                pictures.LoadImages(file.getPath());
                // The temporary file is deleted as soon as it has been read.
                file.delete();
            }
            // Covers both a failed download (file null) and an image that LoadImages left without
            // data.
            if (pictures.ImgData == null) {
                Toast.makeText(getBaseContext(), "Cannot load the cover", Toast.LENGTH_LONG).show();
                return;
            }
            if (type != MP3) {
                // Mplayer writes pictures into MP3 files only.
                Glide.with(getBaseContext()).load(pictures.ImgData).animate(animationObject).error(R.drawable.placeholder).centerCrop().into(imgcover);
                return;
            }
            // The picture fields are copied into meta first, because SaveMp3Art writes from meta.
            meta.ImgData = pictures.ImgData;
            meta.HasPicture = true;
            meta.Mtype = pictures.MimeType;
            meta.Ptype = pictures.PictureType;
            meta.w = pictures.Width;
            meta.h = pictures.Height;
            try {
                meta.SaveMp3Art();
            } catch (RuntimeException e) {
                Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
            LoadTags();
            // LoadTags has just read the file into a new meta, so equal bytes show that the
            // picture really reached the file.
            boolean saved = Arrays.equals(meta.ImgData, pictures.ImgData);
            // The cover flow's disk cache holds the old picture under the same album-art address.
            if (saved) Dcache.getInstance().clearCache();
            Toast.makeText(getBaseContext(), saved ? "Cover saved" : "Cover not saved", Toast.LENGTH_LONG).show();
        }
    }
}
