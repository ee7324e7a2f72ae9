/*
 * Shows folder rows, each with a title, a folder name and a checkbox, and ties each row's checkbox
 * to the entry at the same index in the shared AuxEngine.folders list, so that list must hold at
 * least as many entries as there are rows. Ticking a box writes the folder name into that slot and
 * unticking writes an empty string. Either change shows a Snackbar whose Refresh action rebuilds
 * the tracks, artists and albums loaders from the updated list. The row count is pushed to
 * FoldersFragment once, when the adapter is built.
 */
package com.ixnovel.jk.Adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnovel.jk.CursorLoader.MediaCursorLoader;
import com.ixnovel.jk.Fragments.FoldersFragment;
import com.ixnovel.jk.Models.FoldersModel;
import com.ixnovel.jk.R;
import com.ixnovel.jk.services.AuxEngine;

import java.util.ArrayList;
import java.util.List;

public class FoldersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stays null when the constructor gets a null list, and both getItemCount and sendTotal then
     * report zero rows.
     */
    @Nullable
    private List<FoldersModel> mfoldersModels = null;
    /**
     * Kept for the Refresh action, which passes it to MediaCursorLoader.getInstance.
     */
    private Context context;

    public FoldersAdapter(Context c, @Nullable List<FoldersModel> foldersModels) {
        context = c;
        if (foldersModels != null) {
            // A copy is taken, so later changes to the caller's list do not reach this adapter.
            mfoldersModels = new ArrayList<>(foldersModels);
        }
        // Runs only here, so the total sent to FoldersFragment is the size at construction.
        sendTotal();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = inflater.inflate(R.layout.layout_folders, parent, false);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle, txtNames;
        LinearLayout linearLayout;
        AppCompatCheckBox compatCheckBox;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txttitle);
            txtNames = (TextView) itemView.findViewById(R.id.txtfolders);
            compatCheckBox = (AppCompatCheckBox) itemView.findViewById(R.id.checkfolders);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.lindetail);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        // Rows alternate between two backgrounds: positions 0, 2 and 4 get the first selector, and
        // 1, 3 and 5 get the second.
        if (viewHolder.getAdapterPosition() % 2 == 0) {
            viewHolder.linearLayout.setBackgroundResource(R.drawable.card_foreground_selector);
        } else {
            viewHolder.linearLayout.setBackgroundResource(R.drawable.card_foreground_selector2);
        }

        // The current adapter position is used for the model and for the matching
        // AuxEngine.folders entry, so the two lists stay index-aligned.
        viewHolder.txtNames.setText(mfoldersModels.get(viewHolder.getAdapterPosition()).getFolderName());
        viewHolder.txtTitle.setText(mfoldersModels.get(viewHolder.getAdapterPosition()).getTitle());
        // The box is checked when the entry at this row's index in AuxEngine.folders contains this
        // folder's name. The listener of the row this view showed before is dropped first, so
        // setting the box does not count as a tap on that row.
        viewHolder.compatCheckBox.setOnCheckedChangeListener(null);
        viewHolder.compatCheckBox.setChecked(AuxEngine.folders.get(viewHolder.getAdapterPosition()).contains(mfoldersModels.get(viewHolder.getAdapterPosition()).getFolderName()));
        viewHolder.compatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The slot index is the row index, so a row only ever rewrites its own entry
                    // in the shared list.
                    AuxEngine.folders.set(viewHolder.getAdapterPosition(), mfoldersModels.get(viewHolder.getAdapterPosition()).getFolderName());
                } else {
                    // An empty string replaces the name rather than removing the entry, which
                    // keeps every later index aligned with its row.
                    AuxEngine.folders.set(viewHolder.getAdapterPosition(), "");
                }

                // The Snackbar appears on every change, but the loaders only reload when Refresh
                // is pressed.
                Snackbar.make(buttonView, "Press Refresh to refresh the library", Snackbar.LENGTH_LONG)
                        .setAction("Refresh", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each loader is reset, given a selection and arguments built from
                                // the current AuxEngine.folders, and then restarted. The artists
                                // and albums loaders reuse the track selection.
                                AuxEngine.cursorLoaderTracks.reset();
                                AuxEngine.cursorLoaderTracks.setSelection(MediaCursorLoader.getInstance(context).getTracksSelection(AuxEngine.folders));
                                AuxEngine.cursorLoaderTracks.setSelectionArgs(MediaCursorLoader.getInstance(context).getTracksSelectionArgs(AuxEngine.folders));
                                AuxEngine.cursorLoaderTracks.startLoading();

                                AuxEngine.cursorLoaderArtists.reset();
                                AuxEngine.cursorLoaderArtists.setSelection(MediaCursorLoader.getInstance(context).getTracksSelection(AuxEngine.folders));
                                AuxEngine.cursorLoaderArtists.setSelectionArgs(MediaCursorLoader.getInstance(context).getTracksSelectionArgs(AuxEngine.folders));
                                AuxEngine.cursorLoaderArtists.startLoading();

                                AuxEngine.cursorLoaderAlbums.reset();
                                AuxEngine.cursorLoaderAlbums.setSelection(MediaCursorLoader.getInstance(context).getTracksSelection(AuxEngine.folders));
                                AuxEngine.cursorLoaderAlbums.setSelectionArgs(MediaCursorLoader.getInstance(context).getTracksSelectionArgs(AuxEngine.folders));
                                AuxEngine.cursorLoaderAlbums.startLoading();
                            }
                        }).show();
            }
        });
    }

    private void sendTotal() {
        // A null list reports 0.
        FoldersFragment.setTotal(mfoldersModels != null ? mfoldersModels.size() : 0);
    }

    @Override
    public int getItemCount() {
        return mfoldersModels != null ? mfoldersModels.size() : 0;
    }
}
