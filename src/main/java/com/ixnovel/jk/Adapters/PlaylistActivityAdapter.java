/*
 * Displays a playlist's tracks in a RecyclerView. Each row shows its number from one, the title
 * and the duration, and rows alternate between two backgrounds. Tapping a row loads that track's
 * index into AuxEngine, starts playback and posts an AdaptersEvents with code 12 and the row
 * position. The overflow button opens a popup that can remove the track from the playlist, share
 * its file, or open the info or tag-editing screen. The adapter keeps its own copy of the tracks,
 * and after construction each change goes through removeItem, addItem or moveItem so RecyclerView
 * gets the matching notification; animateTo reconciles that copy with a new list and then pushes
 * the count to PlaylistActivity.setTotal.
 */
package com.ixnovel.jk.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovel.jk.Activities.EditTagsActivity;
import com.ixnovel.jk.Activities.InfoActivity;
import com.ixnovel.jk.Activities.PlaylistActivity;
import com.ixnovel.jk.CursorLoader.MediaCursorLoader;
import com.ixnovel.jk.CursorLoader.media.Playlist;
import com.ixnovel.jk.CursorLoader.media.Track;
import com.ixnovel.jk.EventsBus.AdaptersEvents;
import com.ixnovel.jk.R;
import com.ixnovel.jk.Utils.Utils;
import com.ixnovel.jk.services.AuxEngine;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PlaylistActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnLongClickListener {

    /**
     * Tracks shown by this adapter. The list starts empty, so getItemCount returns 0 when the
     * constructor receives a null list.
     */
    private List<Track> mTracks = new ArrayList<>();
    int AD_TYPE = 0;
    int CONTENT_TYPE = 1;

    private Context context;

    /**
     * Playlist these tracks belong to; it is passed to removeTrackFromPlaylist when a row is
     * deleted.
     */
    private Playlist mPlaylist;

    public PlaylistActivityAdapter(Context c, List<Track> tracks, Playlist p) {

        this.context = c;
        if (tracks != null) {
            // A new ArrayList is built so that removeItem, addItem and moveItem change this
            // adapter's list and not the caller's.
            this.mTracks = new ArrayList<>(tracks);
            this.mPlaylist = p;

        }

        // Publishes the initial row count so PlaylistActivity can show it before any binding
        // happens.
        sendTotal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every row uses this one layout and ViewHolder, because getItemViewType is not overridden
        // and each row gets the default view type.
        View view = inflater.inflate(R.layout.artistdetail_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Sends the current list size to PlaylistActivity.setTotal, or 0 if the list is null. Called
     * from the constructor and from animateTo.
     */
    public void sendTotal() {
        PlaylistActivity.setTotal((mTracks != null) ? mTracks.size() : 0);

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;


        // Even positions get card_foreground_selector and odd ones card_foreground_selector2, so
        // the rows labelled 1, 3, 5 share one background.
        if (viewHolder.getAdapterPosition() % 2 == 0) {
            viewHolder.relativeLayout.setBackgroundResource(R.drawable.card_foreground_selector);

        } else {
            viewHolder.relativeLayout.setBackgroundResource(R.drawable.card_foreground_selector2);
        }
        // The shown number is the position plus one, so position 0 reads "1".
        viewHolder.textnb.setText(String.valueOf(viewHolder.getAdapterPosition() + 1));
        viewHolder.texttitle.setText(mTracks.get(viewHolder.getAdapterPosition()).getTitle());
        // The duration is divided by 1000 with integer division before formatting, so 185500
        // becomes 185 before Utils.getDurationString formats it.
        viewHolder.txttime.setText(Utils.getDurationString(mTracks.get(viewHolder.getAdapterPosition()).getDuration().intValue() / 1000));

        // Listeners are set again on every bind. They call getAdapterPosition when clicked instead
        // of capturing the bound position, so they follow rows that were moved or removed after
        // binding.
        viewHolder.btnmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterPopup(view, viewHolder);
            }
        });


        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // AuxEngine receives the track's own getIndex value, not the row position, and
                // Play is called after it. The event posted next carries the row position instead.
                AuxEngine.LoadPlaylistTracks(mTracks.get(viewHolder.getAdapterPosition()).getIndex());
                AuxEngine.Play();
                EventBus.getDefault().post(new AdaptersEvents(12, viewHolder.getAdapterPosition()));
            }
        });
        // The shared onLongClick returns true, so long presses are consumed and do nothing.
        viewHolder.relativeLayout.setOnLongClickListener(this);


    }

    /**
     * Builds the popup for one row from R.menu.popup_playlist_activity. Each action looks up the
     * row's current track through getAdapterPosition when it is chosen.
     */
    private void showFilterPopup(View v, final ViewHolder viewHolder) {
        //inflating menu from xml resource
        PopupMenu popup = new PopupMenu(context, v);
        popup.getMenuInflater().inflate(R.menu.popup_playlist_activity, popup.getMenu());
        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_delete:

                        //creating the alert dialog
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AlertDialogTheme);
                        //setting the title of the dialog which is the track title
                        builder.setTitle(mTracks.get(viewHolder.getAdapterPosition()).getTitle());
                        //setting the message
                        builder.setMessage("Are you sure do you want to delete?");

                        //adding a delete button
                        builder.setPositiveButton("delete", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                //if user press delete
                                //remove the track from the playlist

                                boolean removed = MediaCursorLoader.getInstance(context).removeTrackFromPlaylist(mPlaylist, mTracks.get(viewHolder.getAdapterPosition()).getId());
                                // On success the row leaves through removeItem so RecyclerView
                                // animates its removal; on failure only an error toast is shown
                                // and the list stays as it was.
                                if (removed) {
                                    Toast.makeText(context, mTracks.get(viewHolder.getAdapterPosition()).getTitle() + " is deleted from playlist", Toast.LENGTH_LONG).show();
                                    removeItem(viewHolder.getAdapterPosition());

                                } else {
                                    Toast.makeText(context, "Cannot delete track from playlist", Toast.LENGTH_LONG).show();
                                }

                                // Runs whatever the outcome: AuxEngine's playlist cursor loader is
                                // reset and started again so it reloads the playlist data.
                                AuxEngine.cursorLoaderPlaylist.reset();
                                AuxEngine.cursorLoaderPlaylist.startLoading();


                            }
                        });

                        //adding cancel button
                        builder.setNegativeButton("cancel", null);

                        //finally creating the alert dialog and displaying it
                        builder.show();


                        // Returning true marks the menu item as handled. The deletion itself
                        // happens later, and only if "delete" is pressed in the dialog.
                        return true;

                    case R.id.menu_share:
                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.setType("audio/*");
                        String filePath = mTracks.get(viewHolder.getAdapterPosition()).getPath();
                        File voiceFileToShare = new File(filePath);
                        Uri uri = Uri.fromFile(voiceFileToShare);
                        share.putExtra(Intent.EXTRA_STREAM, uri);

                        context.startActivity(Intent.createChooser(share, "Share Audio"));


                        return true;

                    case R.id.menu_infos:


                        // InfoActivity receives the path, title, artist, album id and album-art
                        // Uri under the keys "Path", "Title", "Artist", "AlbumId" and "Cover".
                        Intent i = new Intent(context, InfoActivity.class);
                        i.putExtra("Path", mTracks.get(viewHolder.getAdapterPosition()).getPath());
                        i.putExtra("Title", mTracks.get(viewHolder.getAdapterPosition()).getTitle());
                        i.putExtra("Artist", mTracks.get(viewHolder.getAdapterPosition()).getArtist());
                        i.putExtra("AlbumId", mTracks.get(viewHolder.getAdapterPosition()).getAlbumId());
                        i.putExtra("Cover", mTracks.get(viewHolder.getAdapterPosition()).getAlbumArtUri().toString());
                        context.startActivity(i);
                        return true;

                    case R.id.menu_edittags:

                        // EditTagsActivity receives only the file path, under "Path".
                        Intent editTagsIntent = new Intent(context, EditTagsActivity.class);
                        editTagsIntent.putExtra("Path", mTracks.get(viewHolder.getAdapterPosition()).getPath());
                        context.startActivity(editTagsIntent);
                        return true;
                    default:
                }
                // Menu items not handled above return false so the popup does not consume them.
                return false;
            }
        });
        //displaying the popup
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                menu.dismiss();
            }
        });
        popup.show();
    }

    /**
     * Copies the paths into an array and passes them to MediaScannerConnection.scanFile with no
     * MIME types and no completion callback.
     */
    private void scanFile(ArrayList<String> paths) {
        String[] toBeScannedStr = new String[paths.size()];
        toBeScannedStr = paths.toArray(toBeScannedStr);
        MediaScannerConnection.scanFile(context, toBeScannedStr, null, null);
    }


    @Override
    public int getItemCount() {
        return (mTracks != null) ? mTracks.size() : 0;
    }

    @Override
    public boolean onLongClick(View view) {

        return true;
    }

    /**
     * Reconciles the shown list with models in three passes (removals, additions, moves) and then
     * republishes the count. For example, current [A,B,C] and new [C,A,D]: removal drops B to give
     * [A,C]; addition inserts D at 2 to give [A,C,D]; the move pass keeps D at 2, moves A from 0
     * to 1 to give [C,A,D], and then finds C already at 0.
     */
    public void animateTo(List<Track> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);

        sendTotal();
    }

    private void applyAndAnimateRemovals(List<Track> newModels) {
        // Walks backwards so that removing index i does not shift the indexes still to be visited.
        for (int i = mTracks.size() - 1; i >= 0; i--) {
            final Track model = mTracks.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Track> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Track model = newModels.get(i);
            // Tracks are matched with contains, which uses Track.equals. Each missing one is
            // inserted at its index in the new list.
            if (!mTracks.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Track> newModels) {
        // fromPosition is looked up again at every step because each earlier move has already
        // changed the indexes in mTracks.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Track model = newModels.get(toPosition);
            final int fromPosition = mTracks.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Removes the track at position, notifies RecyclerView of that one removal and returns the
     * removed track.
     */
    public Track removeItem(int position) {
        final Track model = mTracks.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Track model) {
        mTracks.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Takes the track out of fromPosition and reinserts it at toPosition, then reports a single
     * move so RecyclerView animates it.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final Track model = mTracks.remove(fromPosition);
        mTracks.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Holds the AdView that R.id.adView finds in its item view.
     */
    private class ViewHolderAds extends RecyclerView.ViewHolder {
        AdView mAdView;

        ViewHolderAds(View itemView) {
            super(itemView);
            mAdView = (AdView) itemView.findViewById(R.id.adView);
        }
    }


    /**
     * Looks up the row's views once per inflated view, so each bind only sets text, backgrounds
     * and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {


        TextView textnb;
        TextView texttitle;
        TextView txttime;
        ImageButton btnmore;
        RelativeLayout relativeLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            textnb = (TextView) itemView.findViewById(R.id.txtnb);
            texttitle = (TextView) itemView.findViewById(R.id.txttitle);
            txttime = (TextView) itemView.findViewById(R.id.txttime);
            btnmore = (ImageButton) itemView.findViewById(R.id.more);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.lindetail);
        }
    }


}
