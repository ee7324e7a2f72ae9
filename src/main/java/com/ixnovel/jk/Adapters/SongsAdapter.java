/*
 * Shows tracks in a RecyclerView, mixes in ad rows, and acts on each track. Each TrackItem's type
 * picks either an ad layout or a song row. A tap on a song row starts playback through AuxEngine,
 * and its more button opens a popup for delete, share, info, tag editing and adding to a playlist.
 * animateTo brings the rows in line with a new list by removing, then adding, then moving rows,
 * and addItem inserts an ad row whenever an addition lands on a multiple of LIST_AD_DELTA. After
 * construction and after each animateTo, the size of AuxEngine.trackList is pushed to
 * SongsFragment.
 */
package com.ixnovel.jk.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnovel.jk.Activities.EditTagsActivity;
import com.ixnovel.jk.Activities.InfoActivity;
import com.ixnovel.jk.CursorLoader.MediaCursorLoader;
import com.ixnovel.jk.CursorLoader.media.Track;
import com.ixnovel.jk.Fragments.SongsFragment;
import com.ixnovel.jk.Models.TrackItem;
import com.ixnovel.jk.R;
import com.ixnovel.jk.Utils.Utils;
import com.ixnovel.jk.services.AuxEngine;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>implements View.OnLongClickListener {

    /**
     * An addition whose target index is a multiple of this (0, 4, 8, ...) also gets an ad row in
     * addItem.
     */
    private static final int LIST_AD_DELTA = 4;
    /**
     * Used for popups, dialogs, toasts, activity starts and the media scan.
     */
    private Context context;
    /**
     * Holds the rows as shown, songs and ad items together; getItemViewType, binding and every
     * edit read and change this list.
     */
    private List<TrackItem> itemList = new ArrayList<>();
    public int pos;


    /**
     * Compared with TrackItem.type to choose both the layout and the binding. Ad rows carry 0, and
     * any other type value gets the song layout and binding.
     */
    int AD_TYPE = 0;
    int CONTENT_TYPE = 1;

    /**
     * Copies the given list, so later animateTo edits leave the caller's list untouched. A null
     * list leaves itemList empty.
     */
    public SongsAdapter(Context c, List<TrackItem> songsModels) {
        context = c;
        if(songsModels != null) {
            itemList = new ArrayList<>(songsModels);
        }
        // Reports the size of AuxEngine.trackList, not the size of the list passed in.
        sendTotal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RecyclerView.ViewHolder holder;

            // viewType comes from getItemViewType, so the inflated layout follows the item's type.
            if (viewType ==AD_TYPE){
                View v =inflater.inflate(R.layout.list_item_admob, parent, false);
                holder = new ViewHolderAds(v);

            }else{
                View v = inflater.inflate(R.layout.layout_songs, parent, false);
                holder = new ViewHolder(v);
            }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return itemList.get(position).type;
    }

    /**
     * Ad rows only start an ad load. Song rows are filled from item.track and wired with click
     * handlers.
     */
    public  void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final TrackItem item = itemList.get(position);
        if(item.type == AD_TYPE){

            ViewHolderAds viewHolderAds = (ViewHolderAds) holder;
            // A new request is built and loaded each time the row is bound, and that includes a
            // recycled row being bound again.
            AdRequest adRequest = new AdRequest.Builder().build();


            viewHolderAds.mAdView.loadAd(adRequest);

        }else {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Row backgrounds alternate by position parity: even rows get the first selector and
            // odd rows the second.
            if (viewHolder.getAdapterPosition() % 2 == 0) {
                viewHolder.relativeLayout.setBackgroundResource(R.drawable.card_foreground_selector);


            } else {
                viewHolder.relativeLayout.setBackgroundResource(R.drawable.card_foreground_selector2);
            }

            // Shows the track's index plus one, so index 0 reads as 1.
            viewHolder.txtnb.setText(String.valueOf(item.track.getIndex()+1));
            viewHolder.txttitle.setText(item.track.getTitle());
            viewHolder.txtartist.setText(item.track.getArtist());
            // The duration is divided by 1000 before formatting, so 215000 becomes 215.
            viewHolder.txttime.setText(Utils.getDurationString(item.track.getDuration() / 1000));

            // The listener captures this bind's item, so the popup acts on the track the row
            // showed when it was last bound.
            viewHolder.btnmore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFilterPopup(v, item);
                }
            });

            viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The row position is read at click time and stored in the shared
                    // SongsFragment.pos before playback starts.
                    SongsFragment.pos = viewHolder.getAdapterPosition();

                    // The song to play is chosen by the track's own index in AuxEngine, not by the
                    // row position, so ad rows above it don't change which song plays.
                    AuxEngine.LoadSongs(item.track.getIndex());
                    AuxEngine.Play();
                }
            });

            viewHolder.relativeLayout.setOnLongClickListener(this);
        }
    }

    private void sendTotal(){
        SongsFragment.setTotal(AuxEngine.trackList.size());
    }

    @Override
    public int getItemCount() {
        return itemList != null ? itemList.size() : 0;
    }

    /**
     * Returns true, so a long press counts as handled and nothing else happens.
     */
    @Override
    public boolean onLongClick(View v) {
        return true;

    }

    /**
     * Popup actions for one track row.
     */
    private void showFilterPopup(View v, final TrackItem trackItem) {
        PopupMenu popup = new PopupMenu(context, v);
        popup.getMenuInflater().inflate(R.menu.popups, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                // Stays false for any menu id not handled below, and the popup then reports the
                // click as unhandled.
                boolean process = false;

                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        process = true;
                        // Deletion waits for the positive button. Cancel closes the dialog and
                        // changes nothing.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                        builder.setTitle(trackItem.track.getTitle());
                        builder.setMessage("Are you sure do you want to delete? This will delete the file from your storage!");
                        builder.setPositiveButton("delete", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // The path comes from trackItem, and its row is looked up at
                                // confirmation, as the list may have changed since the menu opened.
                                File file = new File(trackItem.track.getPath());
                                // On failure the toast is the only effect: no scan runs and the
                                // row stays in the list.
                                if (!file.delete()) {
                                    Toast.makeText(context, "Cannot delete file", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                ArrayList<String> list = new ArrayList<>();
                                list.add(trackItem.track.getPath());
                                // Rescans the deleted path so the media store can drop its entry.
                                scanFile(list);

                                int row = itemList.indexOf(trackItem);
                                if (row >= 0) {
                                    SongsAdapter.this.removeItem(row);
                                }
                            }
                        });
                        builder.setNegativeButton("cancel", null);
                        builder.show();
                        break;
                    case R.id.menu_share:
                        process = true;

                        // Shares the file through a chooser, using a file Uri built from the track
                        // path.
                        final Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.setType("audio/*");
                        String filePath = trackItem.track.getPath();

                        File voiceFileToShare = new File(filePath);
                        Uri uri = Uri.fromFile(voiceFileToShare);

                        share.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                        context.startActivity(Intent.createChooser(share, "Share Audio"));
                        break;
                    case R.id.menu_infos:
                        process = true;
                        // Passes the track's path, title, artist, album id and album art Uri (as
                        // text) as extras keyed Path, Title, Artist, AlbumId and Cover.
                        Intent intent = new Intent(context, InfoActivity.class);
                        intent.putExtra("Path", trackItem.track.getPath());
                        intent.putExtra("Title",trackItem.track.getTitle());
                        intent.putExtra("Artist",trackItem.track.getArtist());
                        intent.putExtra("AlbumId",trackItem.track.getAlbumId());
                        intent.putExtra("Cover",trackItem.track.getAlbumArtUri().toString());
                        context.startActivity(intent);

                        break;
                    case R.id.menu_edittags:
                        process = true;
                        // Sends the same extras as the info screen, except Title.
                        Intent editTagsIntent = new Intent(context,EditTagsActivity.class);
                        editTagsIntent.putExtra("Path",trackItem.track.getPath());
                        editTagsIntent.putExtra("Artist",trackItem.track.getArtist());
                        editTagsIntent.putExtra("AlbumId",trackItem.track.getAlbumId());
                        editTagsIntent.putExtra("Cover",trackItem.track.getAlbumArtUri().toString());
                        context.startActivity(editTagsIntent);
                        break;
                    case R.id.menu_add:
                        process = true;
                        // Lists AuxEngine.playlistList through PlaylistAdapterDialog, given the
                        // chosen track. The new button opens a second dialog that creates a
                        // playlist from the typed name.
                        MaterialDialog d = new MaterialDialog.Builder(context)
                                .content("Select a playlist")
                                .adapter(new PlaylistAdapterDialog(context,AuxEngine.playlistList,trackItem.track), new LinearLayoutManager(context))
                                .positiveText("new").onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        new MaterialDialog.Builder(context)
                                                .title("Create new playlist")
                                                .inputType(InputType.TYPE_CLASS_TEXT)
                                                .input("Enter playlist name", "", new MaterialDialog.InputCallback() {
                                                    @Override
                                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                                        // The toast appears before the playlist is actually
                                                        // created.
                                                        Toast.makeText(context, "Playlist: " + String.valueOf(input + " is created"), Toast.LENGTH_LONG).show();



                                                        MediaCursorLoader.getInstance(context).createPlaylist(String.valueOf(input));
                                                        // Resetting and then restarting the playlist loader
                                                        // makes it query again, so the new playlist gets
                                                        // loaded.
                                                        AuxEngine.cursorLoaderPlaylist.reset();
                                                        AuxEngine.cursorLoaderPlaylist.startLoading();

                                                    }
                                                }).positiveText("create")
                                                .show();
                                    }
                                })
                                .build();
                        d.show();
                        break;
                }

                return process;
            }
        });

        // On dismissal, dismiss is called on the menu again.
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {

            public void onDismiss(PopupMenu menu) {

                menu.dismiss();
            }
        });

        popup.show(); //showing popup menu
    }
    /**
     * Converts the path list to an array for MediaScannerConnection, with no MIME types and no
     * completion callback.
     */
    private void scanFile(ArrayList<String> paths) {
        String[] filepaths = new String[paths.size()];
        filepaths = paths.toArray(filepaths);
        MediaScannerConnection.scanFile(context, filepaths, null, null);
    }

    /**
     * Order matters: removals first, then additions at their target indices, then moves into
     * newModels' order. contains and indexOf decide membership, so the result rests on TrackItem
     * equality. Example: rows [A,B,C] and new [C,A]. The removal pass drops B, giving [A,C]. No
     * additions follow. The move pass finds A at 0 for target 1 and moves it, giving [C,A].
     */
    public void animateTo(List<TrackItem> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
        sendTotal();
    }

    private void applyAndAnimateRemovals(List<TrackItem> newModels) {
        // Walks from the end, so removing a row never shifts a row that hasn't been checked yet.
        for (int i = itemList.size() - 1; i >= 0; i--) {
            final TrackItem model = itemList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<TrackItem> newModels) {
        // Walks upward, inserting each model not yet shown at its index in newModels.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final TrackItem model = newModels.get(i);
            if (!itemList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<TrackItem> newModels) {
        // Walks from the last target index down, moving each shown model whose current index
        // differs from its index in newModels.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final TrackItem model = newModels.get(toPosition);
            final int fromPosition = itemList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Public, and also called by the delete action. It notifies the removal so the row animates
     * out, and returns the removed item.
     */
    public TrackItem removeItem(int position) {
        final TrackItem model = itemList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    private void addItem(int position, final TrackItem model) {
        // When position is a multiple of LIST_AD_DELTA, an ad item with an empty Track goes in
        // first. The model is then inserted at the same index, so it ends up just before the ad.
        // Example: addItem(4, m) leaves m at 4 and the ad at 5.
        if(position%LIST_AD_DELTA == 0){
            TrackItem t = new TrackItem(AD_TYPE,new Track());
            itemList.add(position,t);
            notifyItemInserted(position);
      }
        itemList.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Removes and then reinserts the model and notifies a single move, so the row animates instead
     * of the whole list being rebound.
     */
    private void moveItem(int fromPosition, int toPosition) {
        final TrackItem model = itemList.remove(fromPosition);
        itemList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }
    /**
     * Holds the text views, more button and clickable layout of one song row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtnb, txttitle, txtartist, txttime;
        ImageButton btnmore;
        RelativeLayout relativeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            // When the row view is itself an AdView, the lookups are skipped and every field stays
            // null.
            if(!(itemView instanceof AdView)) {
                txtnb = (TextView) itemView.findViewById(R.id.txtnb);
                txttitle = (TextView) itemView.findViewById(R.id.txttitle);
                txtartist = (TextView) itemView.findViewById(R.id.txtartist);
                txttime = (TextView) itemView.findViewById(R.id.txttime);


                btnmore = (ImageButton) itemView.findViewById(R.id.more);
                relativeLayout = (RelativeLayout) itemView.findViewById(R.id.lindetail);
            }
        }
    }


    /**
     * Holds the AdView inside an ad row; onBindViewHolder loads an ad into it.
     */
    private class ViewHolderAds extends RecyclerView.ViewHolder {
        AdView mAdView;
        ViewHolderAds(View itemView) {
            super(itemView);
            mAdView = (AdView) itemView.findViewById(R.id.adView);

        }
    }
}
