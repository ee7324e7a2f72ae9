/*
 * Lists the tracks of one album as numbered rows with title and duration. Tapping a row loads the
 * album's tracks in the player engine at that track and starts playback. Each row's overflow menu
 * opens track info or the tag editor, shares the file, deletes it after confirmation, or adds it
 * to a playlist. animateTo turns the held list into a new one by removing, adding and moving rows
 * in that order, so RecyclerView can animate the change. The row count is reported to
 * AlbumActivity after construction and after each animateTo.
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
import com.ixnovel.jk.Activities.AlbumActivity;
import com.ixnovel.jk.Activities.EditTagsActivity;
import com.ixnovel.jk.Activities.InfoActivity;
import com.ixnovel.jk.CursorLoader.MediaCursorLoader;
import com.ixnovel.jk.CursorLoader.media.Track;
import com.ixnovel.jk.R;
import com.ixnovel.jk.Utils.Utils;
import com.ixnovel.jk.services.AuxEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumDetailAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> implements View.OnLongClickListener {

    /**
     * Used to inflate menus and dialogs, start activities and run the media scanner. It must be a
     * context that can show dialogs.
     */
    private Context context;
    /**
     * The adapter's own list, kept separate from the caller's list so that removals and moves
     * change only what the adapter shows. It stays null when the constructor gets null, and
     * getItemCount then reports 0.
     */
    private List<Track> malbumDetailsModels = null;

    public AlbumDetailAdapter(Context c, List<Track> mAlbumDetailsModels) {
        context = c;
        if ( mAlbumDetailsModels  != null)
            malbumDetailsModels = new ArrayList<>(mAlbumDetailsModels) ;
        // Sends the starting row count to AlbumActivity: 0 for a null list, otherwise the list
        // size.
        sendTotal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.artistdetail_layout, parent, false);
        return new ViewHolder(view);
    }

    public void sendTotal() {

        // A static call, so this works without a reference to the activity.
        AlbumActivity.setTotal(malbumDetailsModels != null ? malbumDetailsModels.size() : 0 );
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        // Alternating backgrounds by adapter position; removeItem and addItem rebind the rows after
        // the change, so numbers and backgrounds follow a delete or a search.
        if ((viewHolder.getAdapterPosition() % 2) == 0) {
            viewHolder. relativeLayout.setBackgroundResource(R.drawable.card_foreground_selector); //background for even positions
        } else {
            viewHolder. relativeLayout.setBackgroundResource(R.drawable.card_foreground_selector2); //background for odd positions
        }

        // Shown numbers start at 1. For example, adapter position 0 shows "1".
        viewHolder.textnb.setText(String.valueOf(viewHolder.getAdapterPosition()+1));
        viewHolder.texttitle.setText(malbumDetailsModels.get(viewHolder.getAdapterPosition()).getTitle());
        // The track duration is in milliseconds and is divided down to whole seconds before
        // formatting. For example, 215000 ms gives 215, and any remainder below a second is
        // dropped.
        viewHolder.txttime.setText(Utils.getDurationString(malbumDetailsModels.get(viewHolder.getAdapterPosition()).getDuration().intValue() / 1000));
        viewHolder.btnmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row that is being removed has no position left and does nothing.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                //creating a popup menu
                showFilterPopup(v,viewHolder);

            }
        });


        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // Passes the track's own index, not the row position, to the player engine, then
                // starts playback.
                AuxEngine.LoadAlbumTracks(malbumDetailsModels.get(viewHolder.getAdapterPosition()).getIndex());
                AuxEngine.Play();
            }
        });


        // The shared listener returns true, which consumes the long press, so the row's click
        // listener does not also fire for it.
        viewHolder.relativeLayout.setOnLongClickListener(AlbumDetailAdapter.this);

    }

    private void showFilterPopup(View v, final ViewHolder viewHolder) {
        // Every action reads the track at the holder's current adapter position when a menu item
        // is chosen, not the position from when the row was bound.
        PopupMenu popup = new PopupMenu(context, v);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.popups, popup.getMenu());
        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.menu_infos:
                        Intent intent = new Intent(context,InfoActivity.class);

                        intent.putExtra("Path",malbumDetailsModels.get(viewHolder.getAdapterPosition()).getPath());
                        intent.putExtra("Title",malbumDetailsModels.get(viewHolder.getAdapterPosition()).getTitle());
                        intent.putExtra("Artist",malbumDetailsModels.get(viewHolder.getAdapterPosition()).getArtist());
                        intent.putExtra("AlbumId",malbumDetailsModels.get(viewHolder.getAdapterPosition()).getAlbumId());
                        // The cover is sent as the string form of the album art Uri.
                        intent.putExtra("Cover",malbumDetailsModels.get(viewHolder.getAdapterPosition()).getAlbumArtUri().toString());

                        context.startActivity(intent);

                        return true;
                    case R.id.menu_edittags:
                        Intent editTagsIntent = new Intent(context,EditTagsActivity.class);

                        editTagsIntent.putExtra("Path",malbumDetailsModels.get(viewHolder.getAdapterPosition()).getPath());

                        context.startActivity(editTagsIntent);
                        return true;
                    case R.id.menu_share:

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("audio/*");
                        // The file is shared as a plain file Uri with a generic audio type, and
                        // the user picks the target app from a chooser.
                        String path=malbumDetailsModels.get(viewHolder.getAdapterPosition()).getPath();
                        File voiceFileToShare = new File(path);
                        Uri uri = Uri.fromFile(voiceFileToShare);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        context.startActivity(Intent.createChooser(shareIntent, "Share Audio"));

                        return true;
                    case R.id.menu_delete:
                        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialogTheme);
                        builder.setTitle(malbumDetailsModels.get(viewHolder.getAdapterPosition()).getTitle());

                        builder.setMessage("Are you sure do you want to delete? This will delete the file from your storage!");

                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The position is read again when YES is pressed, because rows may
                                // have shifted since the menu was opened.
                                final int pos = viewHolder.getAdapterPosition();

                                File file = new File(malbumDetailsModels.get(pos).getPath());
                                // The file is deleted first. The scan then lets the media store
                                // notice it is gone, and only then is the row removed, because
                                // removeItem shifts later entries. A file that stays keeps its row.
                                if (!file.delete()) {
                                    Toast.makeText(context, "Cannot delete file", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                //Trigger the scan
                                final ArrayList<String> filePaths = new ArrayList<String>();
                                filePaths.add(malbumDetailsModels.get(pos).getPath());
                                scanFile(filePaths);
                                removeItem(pos);
                            }
                        });

                        // NO has no listener, so the dialog just closes and nothing changes.
                        builder.setNegativeButton("NO", null);

                        builder.show();

                        return true;
                    case R.id.menu_add:

                        // The dialog lists AuxEngine.playlistList through PlaylistAdapterDialog,
                        // which receives the chosen track. The "new" button opens a second dialog
                        // for naming a new playlist.
                        MaterialDialog dialog = new MaterialDialog.Builder(context)
                                .content("Select a playlist")
                                .adapter(new PlaylistAdapterDialog(context, AuxEngine.playlistList,malbumDetailsModels.get(viewHolder.getAdapterPosition())), new LinearLayoutManager(context))
                                .positiveText("new")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        new MaterialDialog.Builder(context)
                                                .title("Create new playlist")
                                                .inputType(InputType.TYPE_CLASS_TEXT)
                                                .input("Enter playlist name", "", new MaterialDialog.InputCallback() {
                                                    @Override
                                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                                        Toast.makeText(context,"Playlist: " +String.valueOf(input + " is created"),Toast.LENGTH_LONG).show();
                                                        // After the playlist is created, the playlist loader
                                                        // is reset and started again so it can reload the
                                                        // playlists.
                                                        MediaCursorLoader.getInstance(context).createPlaylist(String.valueOf(input));
                                                        AuxEngine.cursorLoaderPlaylist.reset();
                                                        AuxEngine.cursorLoaderPlaylist.startLoading();
                                                    }
                                                }).positiveText("create")
                                                .show();
                                    }
                                }).build();
                        dialog.show();
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                menu.dismiss();
            }
        });

        //displaying the popup
        popup.show();
    }

    private void scanFile(ArrayList<String> filePaths) {

        // Copies the paths into an array for MediaScannerConnection. The null MIME types let the
        // scanner work out each type, and the null callback means no result is reported back.
        String[] toBeScannedStr = new String[filePaths.size()];
        toBeScannedStr = filePaths.toArray(toBeScannedStr);
        MediaScannerConnection.scanFile(context, toBeScannedStr, null, null);

    }


    @Override
    public int getItemCount() {
        // Returns 0 while the list is null, so a null list shows an empty screen.
        return malbumDetailsModels != null ? malbumDetailsModels.size() : 0;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }


    /**
     * The order matters: removals first, then additions at their target indexes, then moves, which
     * leaves the list in the same order as models. sendTotal comes last so the reported count
     * matches the final list. Tracks are matched with contains and indexOf, so Track equality
     * decides what counts as the same row.
     */
    public void animateTo(List<Track> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
        sendTotal();
    }


    private void applyAndAnimateRemovals(List<Track> newModels) {
        // Walks from the end so that removing index i does not shift the indexes still to be
        // visited. For example, with [A,B,C] and new models [C,A], only B at index 1 is removed,
        // leaving [A,C].
        for (int i = malbumDetailsModels .size() - 1; i >= 0; i--) {
            final Track model = malbumDetailsModels.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Track> newModels) {
        // Inserts each missing track at its index in the new list. Walking upward means every
        // earlier index is already filled when a later one is inserted.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Track model = newModels.get(i);
            if (!malbumDetailsModels.contains(model)) {

                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Track> newModels) {
        // Walks the target positions from the end. Continuing [A,C] toward [C,A]: position 1 holds
        // A, which sits at 0, so it moves 0→1 to give [C,A]; position 0 then already holds C.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Track model = newModels.get(toPosition);
            // With duplicate equal tracks, indexOf finds the first one.
            final int fromPosition = malbumDetailsModels.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {

                moveItem(fromPosition, toPosition);
            }
        }
    }

    public Track removeItem(int position) {
        final Track model = malbumDetailsModels.remove(position);
        notifyItemRemoved(position);
        // Rebinds every row after the removed one so their numbers and backgrounds update. For
        // example, removing position 1 from 5 rows leaves 4 and rebinds positions 1 to 3 (count 4
        // - 1 = 3).
        notifyItemRangeChanged(position, malbumDetailsModels.size() - position);
        return model;
    }

    public void addItem(int position, Track model) {

        malbumDetailsModels.add(position, model);
        notifyItemInserted(position);
        // The count runs to the end of the grown list. For example, inserting at 2 into 4 rows
        // gives 5 rows and rebinds positions 2 to 4.
        notifyItemRangeChanged(position, malbumDetailsModels.size() - position);

    }

    public void moveItem(int fromPosition, int toPosition) {
        final Track model = malbumDetailsModels.remove(fromPosition);
        malbumDetailsModels.add(toPosition, model);
        // Only the move is reported; no range of rows is rebound here.
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Holds the views of one artistdetail_layout row. The RelativeLayout acts as both the
     * background and the click target.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView texttitle;
        TextView txttime;
        RelativeLayout relativeLayout;
        TextView textnb;
        ImageButton btnmore;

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
