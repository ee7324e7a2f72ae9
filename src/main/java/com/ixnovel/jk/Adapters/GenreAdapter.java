package com.ixnovel.jk.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.ixnovel.jk.Activities.GenreActivity;
import com.ixnovel.jk.Activities.InfoActivity;
import com.ixnovel.jk.CursorLoader.MediaCursorLoader;
import com.ixnovel.jk.CursorLoader.media.Track;
import com.ixnovel.jk.EventsBus.AdaptersEvents;
import com.ixnovel.jk.Fragments.GenreFragment;
import com.ixnovel.jk.R;
import com.ixnovel.jk.Utils.Utils;
import com.ixnovel.jk.services.AuxEngine;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GenreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnLongClickListener {

    @Nullable
    private List<Track> mTracks = new ArrayList<>();
    private Context context;

    public GenreAdapter(Context c, @Nullable List<Track> list) {
        context = c;
        if (list != null) {
            // The list is copied, so animateTo and removeItem change only this adapter's copy. A
            // null list gives zero rows.
            mTracks = new ArrayList<>(list);
        }
        sendTotal();
    }

    /**
     * Holds the AdView found by id in its row view.
     */
    private class ViewHolderAds extends RecyclerView.ViewHolder {

        AdView mAdView;

        ViewHolderAds(View itemView) {
            super(itemView);
            mAdView = (AdView) itemView.findViewById(R.id.adView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.artistdetail_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Called from the constructor and at the end of animateTo, so GenreActivity sees the count
     * after every diff.
     */
    public void sendTotal() {
        GenreActivity.setTotal(mTracks != null ? mTracks.size() : 0);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView texttitle, textnb, txttime;
        ImageButton btnmore;
        RelativeLayout relativeLayout;

        public ViewHolder(View item) {
            super(item);
            textnb = (TextView) item.findViewById(R.id.txtnb);
            texttitle = (TextView) item.findViewById(R.id.txttitle);
            txttime = (TextView) item.findViewById(R.id.txttime);
            btnmore = (ImageButton) item.findViewById(R.id.more);
            relativeLayout = (RelativeLayout) item.findViewById(R.id.lindetail);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        // Even positions use the first selector and odd positions the second, as in the folder
        // list.
        if (viewHolder.getAdapterPosition() % 2 == 0) {
            viewHolder.relativeLayout.setBackgroundResource(R.drawable.card_foreground_selector);
        } else {
            viewHolder.relativeLayout.setBackgroundResource(R.drawable.card_foreground_selector2);
        }

        // Numbers are 1-based: the row at position 0 shows "1".
        viewHolder.textnb.setText(String.valueOf(viewHolder.getAdapterPosition()+1));
        viewHolder.texttitle.setText(mTracks.get(viewHolder.getAdapterPosition()).getTitle());
        // The duration is divided by 1000 before formatting, which treats it as milliseconds. For
        // example, 185400 becomes 185 after integer division.
        viewHolder.txttime.setText(Utils.getDurationString(mTracks.get(viewHolder.getAdapterPosition()).getDuration().intValue() / 1000));

        viewHolder.btnmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Creating the instance of PopupMenu
                final PopupMenu popup = new PopupMenu(context, v);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.popups, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {
                        // Each handled item returns true to mark the click as consumed, and any
                        // other id falls through to return false.
                        switch (item.getItemId()) {
                            case R.id.menu_infos:

                                Intent intent = new Intent(context, InfoActivity.class);
                                // The track's path, title, artist, album id and cover URI string
                                // are passed as extras for InfoActivity.
                                intent.putExtra("Path", mTracks.get(viewHolder.getAdapterPosition()).getPath());
                                intent.putExtra("Title", mTracks.get(viewHolder.getAdapterPosition()).getTitle());
                                intent.putExtra("Artist", mTracks.get(viewHolder.getAdapterPosition()).getArtist());
                                intent.putExtra("AlbumId", mTracks.get(viewHolder.getAdapterPosition()).getAlbumId());
                                intent.putExtra("Cover", mTracks.get(viewHolder.getAdapterPosition()).getAlbumArtUri().toString());
                                context.startActivity(intent);

                                return true;
                            case R.id.menu_add:
                                // Lists AuxEngine.playlistList with this track through
                                // PlaylistAdapterDialog. The "new" button opens a second dialog
                                // that asks for a playlist name.
                                new MaterialDialog.Builder(context)
                                        .content("Select a playlist")
                                        .adapter(new PlaylistAdapterDialog(context, AuxEngine.playlistList, mTracks.get(viewHolder.getAdapterPosition())), new LinearLayoutManager(context)).positiveText("new")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                new MaterialDialog.Builder(context).title("Create new playlist").inputType(InputType.TYPE_CLASS_TEXT).input("Enter playlist name", "", new MaterialDialog.InputCallback() {

                                                    @Override
                                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                                        Toast.makeText(context, "Playlist: " + String.valueOf(input + " is created"), Toast.LENGTH_LONG).show();
                                                        // After the playlist is created, the playlist loader
                                                        // is reset and restarted so the new playlist is
                                                        // picked up.
                                                        MediaCursorLoader.getInstance(context).createPlaylist(String.valueOf(input));

                                                        AuxEngine.cursorLoaderPlaylist.reset();
                                                        AuxEngine.cursorLoaderPlaylist.startLoading();
                                                    }
                                                }).positiveText("create").show();
                                            }
                                        }).build().show();
                                return true;
                            case R.id.menu_edittags:
                                Intent editTagsIntent = new Intent(context, EditTagsActivity.class);
                                editTagsIntent.putExtra("Path", mTracks.get(viewHolder.getAdapterPosition()).getPath());
                                context.startActivity(editTagsIntent);
                                return true;
                            case R.id.menu_delete:
                                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                                // The dialog title is the track title, read when the menu item is
                                // chosen.
                                builder.setTitle(mTracks.get(viewHolder.getAdapterPosition()).getTitle());
                                builder.setMessage("Are you sure do you want to delete? This will delete the file from your storage!");
                                builder.setPositiveButton("delete", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The position is read again when delete is confirmed, so
                                        // it matches the list as it stands at that moment.
                                        int pos = viewHolder.getAdapterPosition();
                                        File file = new File(mTracks.get(pos).getPath());
                                        // If the file cannot be deleted, a toast is shown and the
                                        // list is left unchanged.
                                        if (!file.delete()) {
                                            Toast.makeText(context, "Cannot delete file", Toast.LENGTH_LONG).show();
                                            return;
                                        }

                                        ArrayList<String> filePaths = new ArrayList<String>();
                                        filePaths.add(mTracks.get(pos).getPath());
                                        // Asks the media scanner to rescan the deleted path so the
                                        // media store can notice the file is gone.
                                        scanFile(filePaths);
                                        // The row is removed only after the path has been read for
                                        // the scan, because removeItem drops the track from
                                        // mTracks.
                                        removeItem(pos);
                                    }
                                });
                                builder.setNegativeButton("cancel", null);
                                builder.show();
                                return true;
                            case R.id.menu_share:
                                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                                share.setType("audio/*");
                                String mAudioPath = mTracks.get(viewHolder.getAdapterPosition()).getPath();
                                File voiceFileToShare = new File(mAudioPath);
                                Uri uri = Uri.fromFile(voiceFileToShare);
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                                context.startActivity(Intent.createChooser(share, "Share Audio"));
                                return true;
                        }
                        return false;
                    }
                });

                popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu menu) {
                        menu.dismiss();
                    }
                });

                popup.show();


            }
        });

        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is stored before the genre tracks are loaded and playback starts,
                // and the same position is sent with event code 13.
                GenreFragment.pos = viewHolder.getAdapterPosition();
                AuxEngine.LoadGenreTracks(mTracks.get(viewHolder.getAdapterPosition()).getIndex());
                AuxEngine.Play();

                EventBus.getDefault().post(new AdaptersEvents(13, viewHolder.getAdapterPosition()));

            }
        });

        // The adapter's own onLongClick returns true, so a long press is consumed and does nothing
        // else.
        viewHolder.relativeLayout.setOnLongClickListener(this);
    }

    /**
     * Copies the paths into an array for MediaScannerConnection.scanFile, passing no MIME types
     * and no callback.
     */
    private void scanFile(ArrayList<String> filesToDelete) {
        String[] toBeScannedStr = new String[filesToDelete.size()];
        toBeScannedStr = filesToDelete.toArray(toBeScannedStr);
        MediaScannerConnection.scanFile(context, toBeScannedStr, null, null);
    }

    @Override
    public int getItemCount() {
        return mTracks != null ? mTracks.size() : 0;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    /**
     * The order of the passes matters. With current [A,B,C] and new [C,A,D]: removal drops B,
     * giving [A,C]. Addition inserts D at 2, giving [A,C,D]. The move pass, walking from the end,
     * moves A from 0 to 1, giving [C,A,D]. Membership is decided by Track equality through
     * contains and indexOf.
     */
    public void animateTo(List<Track> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
        sendTotal();
    }

    private void applyAndAnimateRemovals(List<Track> newModels) {
        // The loop walks backwards so that removing index i does not shift the indices still to be
        // visited.
        for (int i = mTracks.size() - 1; i >= 0; i--) {
            final Track model = mTracks.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Track> newModels) {
        // When index i is reached, every earlier track of the new list is already present, so i is
        // never past the end of mTracks.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Track model = newModels.get(i);
            if (!mTracks.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Track> newModels) {
        // Each track is placed at its target index starting from the end, and tracks already in
        // place are skipped.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Track model = newModels.get(toPosition);
            final int fromPosition = mTracks.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public Track removeItem(int position) {
        // Removes the track from the copy and tells RecyclerView, then returns the removed track.
        final Track model = mTracks.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Track model) {
        // Inserting at position shifts later rows down by one, and notifyItemInserted lets
        // RecyclerView animate that shift.
        mTracks.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // The move is done as a remove followed by an insert at toPosition, matching what
        // notifyItemMoved reports.
        final Track model = mTracks.remove(fromPosition);
        mTracks.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    int AD_TYPE = 0;
    int CONTENT_TYPE = 1;
}
