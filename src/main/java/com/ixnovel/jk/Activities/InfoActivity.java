/*
 * Shows a details screen for one audio file whose path, artist, cover location and title arrive as
 * intent extras. onCreate builds the toolbar, sizes the app bar to the screen, and puts an empty
 * list and a placeholder cover in place. It then creates a Mplayer.GetMeta reader and calls
 * LoadInfos2, which fills a twelve-entry string array and hands it to InfoAdapter. Every loader
 * here uses the same slot order (title, artist, album, year, duration, bitrate, sample rate,
 * channels, encoding, format, path, size), so InfoAdapter can read entries by position. The menu
 * shares the file or opens EditTagsActivity with the same extras.
 */
package com.ixnovel.jk.Activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.ixnovel.jk.Adapters.InfoAdapter;
import com.ixnovel.jk.Decorations.DividerItemDecoration;
import com.ixnovel.jk.MPLayer.Mplayer;
import com.ixnovel.jk.R;
import com.ixnovel.jk.Utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;

import java.io.File;
import java.io.IOException;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.images.Artwork;

public class InfoActivity extends AppCompatActivity {
    ImageView imgcover;
    RecyclerView recyclerView;
    /**
     * Copied from intent extras in onCreate; uri holds the cover location string, which is given
     * to Glide and passed on to EditTagsActivity.
     */
    String path,uri,artist;
    /**
     * Starts as an empty array so the field is non-null before any loader runs; each loader
     * replaces it with a new twelve-entry array rather than editing it in place.
     */
    String[] stringList= new String[0];
    /**
     * Created in onCreate after path is read; each loader calls LoadFileInfos on it first and only
     * then reads its public fields.
     */
    Mplayer.GetMeta meta;

    /**
     * Glide runs this when an image lands in the view: the view is made fully transparent, then
     * faded to full opacity over 1200 ms.
     */
    ViewPropertyAnimation.Animator animationObject = new ViewPropertyAnimation.Animator() {
        @Override
        public void animate(View view) {
            // here, we just use the entire view for the fade animation
            view.setAlpha(0f);

            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            fadeAnim.setDuration(1200);
            fadeAnim.start();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, for example under a theme without an action bar, so
        // the up arrow is enabled only when one exists.
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if(toolbar!=null){
            // The navigation icon is routed to onBackPressed so the up arrow behaves like the back
            // key.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        AppBarLayout appbar = (AppBarLayout) findViewById(R.id.app_bar);

        float heightPx = getResources().getDisplayMetrics().heightPixels;
        float widthPx = getResources().getDisplayMetrics().widthPixels;
        if(appbar!=null){
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();
            // Portrait (taller than wide) makes the app bar as tall as the screen is wide, a
            // square header: 1080x1920 gives 1080. Landscape uses half the height: 1920x1080 gives
            // 540. The int cast binds before the division, so an odd height such as 1081 truncates
            // to 540.
            if(heightPx>widthPx) {
                lp.height = (int) widthPx;
            }else {
                lp.height = (int) heightPx / 2;
            }
        }

        //List
        recyclerView = (RecyclerView) findViewById(R.id.recyclerinfo);
        if(recyclerView!=null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext()));
            // A null list gives the RecyclerView an adapter before metadata is read; LoadInfos2
            // swaps in a filled adapter on success, and on failure this one stays.
            recyclerView.setAdapter(new InfoAdapter(null));
        }
        //CoverArt
        imgcover = (ImageView) findViewById(R.id.imgcover);
        // An empty byte array gives Glide nothing to decode, so the error drawable shows as the
        // placeholder until a real cover is loaded.
        Glide.with(getBaseContext()).load(new byte[0]).animate(animationObject).error(R.drawable.placeholder).centerCrop().into(imgcover);

        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        // The extras must be read before meta is created and LoadInfos2 runs, because LoadInfos2
        // builds a File from path.
        path = getIntent().getStringExtra("Path");
        artist =getIntent().getStringExtra("Artist");
        uri = getIntent().getStringExtra("Cover");
        //TOOLBAR
        assert collapsingToolbar != null;
        // The collapsing title comes straight from the Title extra, not from the file's tags.
        collapsingToolbar.setTitle(getIntent().getStringExtra("Title"));
        meta = new Mplayer.GetMeta(getBaseContext());
        // Called directly, so metadata is read on the main thread during onCreate.
        LoadInfos2();
    }
    /**
     * Fills the list only when LoadFileInfos returns true, using GetMeta's generic fields. On
     * false nothing changes, so the empty adapter and the placeholder cover stay.
     */
    private void LoadInfos2(){
        File file = new File(path);
        if(meta.LoadFileInfos(file)) {
            stringList = new String[12];
            stringList[0] = meta.TTITLE;
            stringList[1] = meta.TARTIST;
            stringList[2] = meta.TALBUM;
            stringList[3] = meta.TYEAR;
            stringList[4] = Utils.getDurationString(meta.Lenght);
            stringList[5] = meta.Bitrate + "Kbps";
            stringList[6] = meta.SampleRate + " Hz";
            stringList[7] = meta.Channels;
            stringList[8] = meta.EncType;
            stringList[9] = meta.Format;
            stringList[10] = path;
            // Size is whole mebibytes by integer division: 5,500,000 bytes gives 5MB, and any file
            // under 1,048,576 bytes shows 0MB.
            stringList[11] = file.length() / (1024 * 1024) + "MB";
            recyclerView.setAdapter(new InfoAdapter(stringList));
            // The cover comes from the Cover extra, not from embedded artwork; if that load fails,
            // the placeholder set with error is shown.
            Glide.with(getBaseContext()).load(uri).animate(animationObject).error(R.drawable.placeholder).centerCrop().into(imgcover);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_info, menu);
        return true;
    }

    /**
     * Returns true for every item, so ids other than the two handled cases are consumed without
     * any action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        Intent intent;
        switch (id)
        {
            case R.id.action_share:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("audio/*");
                File fileToShare = new File(path);
                // This local uri shadows the field of the same name, which is why the edit branch
                // reaches the field through this.uri.
                Uri uri = Uri.fromFile(fileToShare);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Share Audio"));
                break;
            case R.id.action_edittags:
                // Forwards the same Path, Artist and Cover extras this screen received.
                intent = new Intent(getBaseContext(), EditTagsActivity.class);
                intent.putExtra("Path",path);
                intent.putExtra("Artist",artist);
                intent.putExtra("Cover",this.uri.toString());
                startActivity(intent);
                break;
        }
        return true;
    }


    /**
     * Reads tags and header with jaudiotagger directly instead of through GetMeta.
     * setAndroid(true) is set on the shared option singleton before reading. Every read failure is
     * thrown to the caller rather than handled here.
     */
    private void SetupInfos() throws TagException, ReadOnlyFileException, CannotReadException, InvalidAudioFrameException, IOException {
        TagOptionSingleton.getInstance().setAndroid(true);
        File file = new File(path);
        AudioFile f = AudioFileIO.read(file);
        Tag tag = f.getTag();
        AudioHeader audioHeader = f.getAudioHeader();
        // Only when both tag and header are missing does it skip the list; the list and adapter
        // are then left as they were and only the placeholder is loaded.
        if ((tag == null) && (audioHeader == null)) {
            Glide.with(getBaseContext()).load(new byte[0]).error(R.drawable.placeholder).centerCrop().into(imgcover);
        } else {
            stringList=  new String[12];
            // Each tag slot falls back to fixed text when there is no tag or the field is empty;
            // the year falls back to "0000".
            stringList[0]=tag !=null && !tag.getFirst(FieldKey.TITLE).isEmpty() ? tag.getFirst(FieldKey.TITLE) : "no Title";
            stringList[1]=tag !=null && !tag.getFirst(FieldKey.ARTIST).isEmpty() ? tag.getFirst(FieldKey.ARTIST) : "no Artist";
            stringList[2]=tag !=null && !tag.getFirst(FieldKey.ALBUM).isEmpty() ? tag.getFirst(FieldKey.ALBUM) : "no Album";
            stringList[3]=tag !=null && !tag.getFirst(FieldKey.YEAR).isEmpty() ? tag.getFirst(FieldKey.YEAR) : "0000";
            stringList[4]=Utils.getDurationString(audioHeader != null ? audioHeader.getTrackLength() : 0);
            // The header's bitrate string is used as returned, with no suffix added here, while
            // the fallback text carries its own unit.
            stringList[5]=audioHeader != null ? audioHeader.getBitRate() : "0 Kbps";
            stringList[6]= audioHeader != null ? audioHeader.getSampleRate() : "0 Hz";
            stringList[7]= audioHeader != null ? audioHeader.getChannels() : "0";
            stringList[8]= audioHeader != null ? audioHeader.getEncodingType() : "";
            stringList[9]= audioHeader != null ? audioHeader.getFormat() : "";
            stringList[10]= path;
            stringList[11]= f.getFile().length() / (1024 * 1024)+"MB";
            recyclerView.setAdapter(new InfoAdapter(stringList));
            Artwork artwork = tag != null ? tag.getFirstArtwork() : null;
            // Loads the first embedded artwork's bytes, or an empty array that ends on the
            // placeholder; unlike LoadInfos2, no fade animation is attached.
            Glide.with(getBaseContext()).load(artwork != null ?  artwork.getBinaryData() : new byte[0]).error(R.drawable.placeholder).centerCrop().into(imgcover);
        }
    }


    /**
     * Picks a format-specific loader by substring tests on EncType, checked in order mp3, Ogg
     * Vorbis v1, FLAC, AAC, then a generic fallback; the first match wins. Nothing happens if
     * LoadFileInfos returns false.
     */
    private void LoadInfos() {
        File file = new File(path);
        if(meta.LoadFileInfos(file)) {
            if (meta.EncType.contains("mp3")) {
                // The list is filled from the generic fields only when LoadMp3 returns false; when
                // it returns true, this block leaves stringList and the adapter unchanged.
                if (!meta.LoadMp3(file)) {
                    stringList = new String[12];
                    stringList[0] = meta.TTITLE;
                    stringList[1] = meta.TARTIST;
                    stringList[2] = meta.TALBUM;
                    stringList[3] = meta.TYEAR;
                    stringList[4] = Utils.getDurationString(meta.Lenght);
                    stringList[5] = meta.Bitrate + "Kbps";
                    stringList[6] = meta.SampleRate + " Hz";
                    stringList[7] = meta.Channels;
                    stringList[8] = meta.EncType;
                    stringList[9] = meta.Format;
                    stringList[10] = path;
                    stringList[11] = file.length() / (1024 * 1024) + "MB";
                    recyclerView.setAdapter(new InfoAdapter(stringList));
                    Log.d("hi", "no tag");
                }

                // The cover is replaced from ImgData only when HasPicture is set; otherwise
                // imgcover keeps whatever it already shows.
                if (meta.HasPicture) {
                    Glide.with(getBaseContext()).load(meta.ImgData).error(R.drawable.placeholder).centerCrop().into(imgcover);
                }
                Log.d("hi", "mp3");
            } else if (meta.EncType.contains("Ogg Vorbis v1")) {
                // LoadOgg fills the ogg-prefixed tag fields read next, while duration and the
                // technical slots still come from the earlier LoadFileInfos call.
                meta.LoadOgg();
                stringList = new String[12];
                stringList[0] = meta.oggTitle;
                stringList[1] = meta.oggArtist;
                stringList[2] = meta.oggAlbum;
                stringList[3] = meta.oggYear;
                stringList[4] = Utils.getDurationString(meta.Lenght);
                stringList[5] = meta.Bitrate + "Kbps";
                stringList[6] = meta.SampleRate + " Hz";
                stringList[7] = meta.Channels;
                stringList[8] = meta.EncType;
                stringList[9] = meta.Format;
                stringList[10] = path;
                stringList[11] = file.length() / (1024 * 1024) + "MB";
                recyclerView.setAdapter(new InfoAdapter(stringList));
                // A null ImgData is swapped for an empty array so Glide falls through to the
                // placeholder instead of being handed null.
                Glide.with(getBaseContext()).load(meta.ImgData != null ? meta.ImgData : new byte[0]).error(R.drawable.placeholder).centerCrop().into(imgcover);
                Log.d("hi", "ogg");
            } else if (meta.EncType.contains("FLAC")) {
                // Same pattern as the Ogg branch: LoadFlac supplies the Flac-prefixed tag fields,
                // and the rest comes from LoadFileInfos.
                meta.LoadFlac();
                stringList = new String[12];
                stringList[0] = meta.FlacTitle;
                stringList[1] = meta.FlacArtist;
                stringList[2] = meta.FlacAlbum;
                stringList[3] = meta.FlacYear;
                stringList[4] = Utils.getDurationString(meta.Lenght);
                stringList[5] = meta.Bitrate + "Kbps";
                stringList[6] = meta.SampleRate + " Hz";
                stringList[7] = meta.Channels;
                stringList[8] = meta.EncType;
                stringList[9] = meta.Format;
                stringList[10] = path;
                stringList[11] = file.length() / (1024 * 1024) + "MB";
                recyclerView.setAdapter(new InfoAdapter(stringList));
                Glide.with(getBaseContext()).load(meta.ImgData != null ? meta.ImgData : new byte[0]).error(R.drawable.placeholder).centerCrop().into(imgcover);
                Log.d("hi", "flac");
            } else if (meta.EncType.contains("AAC")) {
                // Same pattern again, with LoadMp4 supplying the MP4-prefixed tag fields for AAC
                // audio.
                meta.LoadMp4();
                stringList = new String[12];
                stringList[0] = meta.MP4Title;
                stringList[1] = meta.MP4Artist;
                stringList[2] = meta.MP4Album;
                stringList[3] = meta.MP4Year;
                stringList[4] = Utils.getDurationString(meta.Lenght);
                stringList[5] = meta.Bitrate + "Kbps";
                stringList[6] = meta.SampleRate + " Hz";
                stringList[7] = meta.Channels;
                stringList[8] = meta.EncType;
                stringList[9] = meta.Format;
                stringList[10] = path;
                stringList[11] = file.length() / (1024 * 1024) + "MB";
                recyclerView.setAdapter(new InfoAdapter(stringList));
                Glide.with(getBaseContext()).load(meta.ImgData != null ? meta.ImgData : new byte[0]).error(R.drawable.placeholder).centerCrop().into(imgcover);
                Log.d("hi", "aac");
            } else {
                // Any other encoding shows GetMeta's generic tag fields and leaves the cover image
                // untouched.
                stringList = new String[12];
                stringList[0] = meta.TTITLE;
                stringList[1] = meta.TARTIST;
                stringList[2] = meta.TALBUM;
                stringList[3] = meta.TYEAR;
                stringList[4] = Utils.getDurationString(meta.Lenght);
                stringList[5] = meta.Bitrate + "Kbps";
                stringList[6] = meta.SampleRate + " Hz";
                stringList[7] = meta.Channels;
                stringList[8] = meta.EncType;
                stringList[9] = meta.Format;
                stringList[10] = path;
                stringList[11] = file.length() / (1024 * 1024) + "MB";
                recyclerView.setAdapter(new InfoAdapter(stringList));
                Log.d("hi", "else");
            }
        }
    }
}
