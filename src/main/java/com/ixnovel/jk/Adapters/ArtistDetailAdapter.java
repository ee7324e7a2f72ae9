/*
 * Lists one artist's tracks as numbered rows with alternating backgrounds and plays from a row
 * when it is tapped. A per-row popup deletes, shares, shows info for, edits the tags of or adds
 * the track to a playlist. The constructor copies the given list and reports its size to
 * ArtistActivity.setTotal. animateTo later reshapes that copy in place with animated insert,
 * remove and move notifications and reports the new size. Each row's number and background come
 * from its position, so insertions and removals also rebind every row after the changed one.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnovel.jk.Activities.ArtistActivity;
import com.ixnovel.jk.Activities.EditTagsActivity;
import com.ixnovel.jk.Activities.InfoActivity;
import com.ixnovel.jk.CursorLoader.MediaCursorLoader;
import com.ixnovel.jk.CursorLoader.media.Track;
import com.ixnovel.jk.Fragments.ArtistFragment;
import com.ixnovel.jk.R;
import com.ixnovel.jk.Utils.Utils;
import com.ixnovel.jk.services.AuxEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ArtistDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements View.OnLongClickListener {
    /**
     * Private copy of the tracks, null only when the constructor received null; getItemCount and
     * sendTotal then count zero.
     */
    private List<Track> martistDetailsModels = null;
    private Context context;

    /**
     * Holds the row number, title and duration text, the overflow button and the row container
     * that takes clicks.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageButton btnmore;
        TextView textnb,texttitle,txttime;
        RelativeLayout relativeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            textnb=(TextView)itemView.findViewById(R.id.txtnb);
            texttitle=(TextView)itemView.findViewById(R.id.txttitle);
            txttime=(TextView)itemView.findViewById(R.id.txttime);
            btnmore=(ImageButton)itemView.findViewById(R.id.more);
            relativeLayout=(RelativeLayout)itemView.findViewById(R.id.lindetail);

        }
    }

    public ArtistDetailAdapter(Context c, List<Track> artistDetailsModels) {
        context = c;
        if(artistDetailsModels!=null){
            martistDetailsModels = new ArrayList<>(artistDetailsModels);
        }
        sendTotal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.artistdetail_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Reports the current size to ArtistActivity.setTotal, zero for a null list; it runs after
     * construction and after every animateTo.
     */
    public void sendTotal() {
        int total=0;
        if(martistDetailsModels!=null) {
            total = martistDetailsModels.size();
        }
        ArtistActivity.setTotal(total);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Even positions get one selector and odd positions the other, so rows alternate; rows 0,
        // 2 and 4 share a background.
        if(viewHolder.getAdapterPosition() % 2 ==0){
            viewHolder.relativeLayout.setBackgroundResource(R.drawable.card_foreground_selector);
        }else{
            viewHolder.relativeLayout.setBackgroundResource(R.drawable.card_foreground_selector2);
        }

        // Row numbers start at 1: position 0 shows 1.
        viewHolder.textnb.setText(String.valueOf(viewHolder.getAdapterPosition()+1));
        viewHolder.texttitle.setText(martistDetailsModels.get(viewHolder.getAdapterPosition()).getTitle());
        // The stored duration is cut by integer division by 1000 before Utils.getDurationString
        // formats it, e.g. 215400 becomes 215.
        viewHolder.txttime.setText(Utils.getDurationString(martistDetailsModels.get(viewHolder.getAdapterPosition()).getDuration().intValue() / 1000));
        viewHolder.btnmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row that is being removed has no position left and does nothing.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                showFilterPopup(v, viewHolder);
            }
        });
        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // The order is load, then play, then record the position in ArtistFragment.pos.
                // LoadArtistTracks receives the track's own index value, not the row position.
                AuxEngine.LoadArtistTracks(martistDetailsModels.get(viewHolder.getAdapterPosition()).getIndex());
                AuxEngine.Play();
                ArtistFragment.pos=viewHolder.getAdapterPosition();
            }
        });
        viewHolder.relativeLayout.setOnLongClickListener(this);
    }

    /**
     * Builds the overflow menu from R.menu.popups for one row. Each handled item returns true; any
     * other item returns false and is left unhandled. Every branch reads the holder's adapter
     * position when it runs, so it acts on the track the row shows at that moment.
     */
    private void showFilterPopup(View v, final ViewHolder viewHolder) {
        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popups, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        // Deletion asks for confirmation first, because it removes the file from
                        // storage and not only the row.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialogTheme);
                        builder.setTitle(martistDetailsModels.get(viewHolder.getAdapterPosition()).getTitle());
                        builder.setMessage("Are you sure do you want to delete? This will delete the file from your storage!");
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The position is read again when YES is tapped, since rows may
                                // have shifted while the dialog was open.
                                int pos=viewHolder.getAdapterPosition();
                                File file = new File(martistDetailsModels.get(pos).getPath());
                                // If the file cannot be deleted, a toast is shown and the list is
                                // left unchanged.
                                if (!file.delete()) {
                                    Toast.makeText(context, "Cannot delete file", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                ArrayList<String> arrayListPath=new ArrayList<String>();
                                // The path is read before removeItem, because after removal pos
                                // would point at the following track. Scanning the path asks the
                                // media scanner to update its index for the deleted file.
                                arrayListPath.add(martistDetailsModels.get(pos).getPath());
                                scanFile(arrayListPath);
                                removeItem(pos);
                            }
                        });

                        builder.setNegativeButton("NO", null);
                        builder.show();
                        return true;
                    case R.id.menu_share:
                        // Shares the track file as a file Uri in EXTRA_STREAM with an audio MIME
                        // type and lets the user pick the target app from a chooser.
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("audio/*");
                        String path = martistDetailsModels.get(viewHolder.getAdapterPosition()).getPath();
                        File voiceFileToShare = new File(path);
                        Uri uri = Uri.fromFile(voiceFileToShare);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        context.startActivity(Intent.createChooser(share, "Share Audio"));
                        return true;
                    case R.id.menu_infos:
                        // InfoActivity receives the path, title, artist, album id and album art
                        // URI string as extras under these keys.
                        Intent intent=new Intent(context, InfoActivity.class);
                        intent.putExtra("Path", martistDetailsModels.get(viewHolder.getAdapterPosition()).getPath());
                        intent.putExtra("Title", martistDetailsModels.get(viewHolder.getAdapterPosition()).getTitle());
                        intent.putExtra("Artist", martistDetailsModels.get(viewHolder.getAdapterPosition()).getArtist());
                        intent.putExtra("AlbumId", martistDetailsModels.get(viewHolder.getAdapterPosition()).getAlbumId());
                        intent.putExtra("Cover", martistDetailsModels.get(viewHolder.getAdapterPosition()).getAlbumArtUri().toString());
                        context.startActivity(intent);
                        return true;
                    case R.id.menu_edittags:
                        // Tag editing receives only the file path.
                        Intent intentTags=new Intent(context, EditTagsActivity.class);
                        intentTags.putExtra("Path", martistDetailsModels.get(viewHolder.getAdapterPosition()).getPath());
                        context.startActivity(intentTags);
                        return true;
                    case R.id.menu_add:
                        // The dialog's list is driven by PlaylistAdapterDialog, which receives
                        // AuxEngine.playlistList and this track. The "new" button opens a second
                        // dialog that asks for a playlist name.
                        MaterialDialog dialog = new MaterialDialog.Builder(context)
                                .content("Select a playlist")
                                .adapter(new PlaylistAdapterDialog(context, AuxEngine.playlistList,martistDetailsModels.get(viewHolder.getAdapterPosition())), new LinearLayoutManager(context))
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
                                                        // After the playlist is created, the playlist loader
                                                        // is reset and started again so that it loads afresh
                                                        // and picks up the new entry.
                                                        Toast.makeText(context, "Playlist: " + String.valueOf(input + " is created"), Toast.LENGTH_LONG).show();
                                                        MediaCursorLoader.getInstance(context).createPlaylist(String.valueOf(input));
                                                        AuxEngine.cursorLoaderPlaylist.reset();
                                                        AuxEngine.cursorLoaderPlaylist.startLoading();
                                                    }
                                                }).positiveText("create").show();
                                    }
                                })
                                .build();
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
        popup.show();
    }

    private void scanFile(ArrayList<String> arrayListPath) {
        // toArray fills the presized array with one string per path; no MIME types or completion
        // callback are passed to the scanner.
        String[] toBeScannedStr = new String[arrayListPath.size()];
        toBeScannedStr = arrayListPath.toArray(toBeScannedStr);
        MediaScannerConnection.scanFile(context, toBeScannedStr, null, null);
    }

    @Override
    public int getItemCount() {
        int item;
        if(martistDetailsModels!=null){
            item=martistDetailsModels.size();
        }
        else{
            item=0;
        }
        return item;
    }

    /**
     * The same listener is set on every row. Returning true consumes the long press, so nothing
     * further handles it.
     */
    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    /**
     * Reshapes the list into models in three ordered passes: removals from the end, then
     * insertions at their target index, then moves. For example, [A, B, C] to [C, A, D] removes B,
     * inserts D at 2 and moves A from 0 to 1. Matches are decided by Track.equals, and the new
     * total is reported last.
     */
    public void animateTo(List<Track> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
        sendTotal();
    }

    private void applyAndAnimateRemovals(List<Track> newModels) {
        // Runs backwards, so each removal leaves the indices of the items still unchecked
        // untouched.
        for (int i = martistDetailsModels.size() - 1; i >= 0; i--) {
            final Track model = martistDetailsModels.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Track> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Track model = newModels.get(i);
            if (!martistDetailsModels.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Track> newModels) {
        // Moves go from the last target position down; indexOf gives the track's place after the
        // earlier edits.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Track model = newModels.get(toPosition);
            final int fromPosition = martistDetailsModels.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public Track removeItem(int position) {
        final Track model = martistDetailsModels.remove(position);
        notifyItemRemoved(position);
        // Rebinding from position to the end refreshes the row numbers and alternating backgrounds
        // that shifted. Removing row 1 of 5 leaves 4 rows and rebinds positions 1 to 3.
        notifyItemRangeChanged(position, martistDetailsModels.size() - position);
        return model;
    }

    public void addItem(int position, Track model) {
        martistDetailsModels.add(position, model);
        notifyItemInserted(position);
        // The same applies to an insertion: adding at 1 to 4 rows gives 5 and rebinds positions 1
        // to 4, the new row included.
        notifyItemRangeChanged(position, martistDetailsModels.size() - position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final Track model = martistDetailsModels.remove(fromPosition);
        martistDetailsModels.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }
}
