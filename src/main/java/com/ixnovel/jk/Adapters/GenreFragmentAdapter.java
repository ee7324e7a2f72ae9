/*
 * Shows genres mixed with banner ad rows in a RecyclerView. Each row is a TrackItem whose type
 * field picks the layout and the holder. The list is a private copy that animateTo reshapes in
 * place with removal, addition and move passes, each posting the matching fine-grained
 * RecyclerView notification, and then reports the new size to GenreFragment. Tapping a genre that
 * has at least one track stores its position in GenreFragment, posts the genre as a sticky
 * EventBus event and opens GenreActivity.
 */
package com.ixnovel.jk.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovel.jk.Activities.GenreActivity;
import com.ixnovel.jk.CursorLoader.media.Genre;
import com.ixnovel.jk.EventsBus.A2AEvents;
import com.ixnovel.jk.Fragments.GenreFragment;
import com.ixnovel.jk.Models.TrackItem;
import com.ixnovel.jk.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GenreFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Spacing for ad rows: addItem adds one whenever the target index is a multiple of 4 (0, 4, 8,
     * ...).
     */
    private static final int LIST_AD_DELTA = 4;
    /**
     * View type values compared with TrackItem.type. getItemViewType returns that field directly,
     * so every item must carry one of these two values.
     */
    int AD_TYPE = 0;
    int CONTENT_TYPE = 1;
    private List<TrackItem> genreList = new ArrayList<>();
    private Context context;

    public GenreFragmentAdapter(Context c, List<TrackItem> list) {
        this.context = c;
        if (list != null) {
            // Copied so that animateTo can insert, remove and move entries without touching the
            // caller's list. A null list leaves genreList empty.
            genreList = new ArrayList<TrackItem>(list);
        }
        sendTotal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        // Any type other than AD_TYPE gets the genre layout.
        if (viewType == AD_TYPE) {
            view = inflater.inflate(R.layout.list_item_admob, parent, false);
            viewHolder = new ViewHolderAds(view);
        } else {
            view = inflater.inflate(R.layout.genre_layout, parent, false);
            viewHolder = new ViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return genreList.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TrackItem item = genreList.get(position);

        if (item.type == AD_TYPE) {
            ViewHolderAds viewHolderAds = (ViewHolderAds) holder;
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // A fresh request is made and loaded on every bind of an ad row, including rebinds
            // after scrolling.
            viewHolderAds.mAdView.loadAd(adRequest);
        } else {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Even and odd positions alternate between two backgrounds. The parity counts ad rows
            // too, since they occupy positions in genreList.
            if (viewHolder.getAdapterPosition() % 2 == 0) {
                viewHolder.relativeLayout.setBackgroundResource(R.drawable.card_foreground_selector);
            } else {
                viewHolder.relativeLayout.setBackgroundResource(R.drawable.card_foreground_selector2);
            }
            // Numbering is position plus one and includes ad rows, so a genre at position 5 shows
            // 6 even if ads sit above it.
            viewHolder.textnb.setText(String.valueOf(viewHolder.getAdapterPosition() + 1));
            viewHolder.texttitle.setText(genreList.get(viewHolder.getAdapterPosition()).genre.getName());
            viewHolder.txttime.setText(String.valueOf(genreList.get(viewHolder.getAdapterPosition()).genre.getNb()) + " tracks");
            viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Genres with zero tracks ignore taps. The position is read at click time
                    // rather than captured at bind, so it follows later moves.
                    if (genreList.get(viewHolder.getAdapterPosition()).genre.getNb() > 0) {
                        GenreFragment.pos = viewHolder.getAdapterPosition();
                        // Posted sticky so that a subscriber registering after this call, once the
                        // activity has started, still receives the latest genre.
                        EventBus.getDefault().postSticky(new A2AEvents(genreList.get(viewHolder.getAdapterPosition()).genre));
                        Intent intent = new Intent(context, GenreActivity.class);
                        context.startActivity(intent);
                    }
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return (genreList != null) ? genreList.size() : 0;
    }


    private void sendTotal() {

        // The total includes any ad rows held in genreList.
        GenreFragment.setTotal((genreList != null) ? genreList.size() : 0);

    }


    /**
     * Order matters: removals first shrink genreList to the kept entries, additions then insert
     * the missing models at their target indexes, and the move pass fixes the order of what
     * remains. Membership tests use contains and indexOf, so they rely on TrackItem's equals.
     */
    public void animateTo(List<TrackItem> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);

        sendTotal();

    }

    private void applyAndAnimateRemovals(List<TrackItem> newModels) {
        // Walks backwards so that removing index i does not shift the entries still to be checked.
        for (int i = genreList.size() - 1; i >= 0; i--) {
            final TrackItem model = genreList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<TrackItem> newModels) {
        int count = newModels.size();
        for (int i = 0; i < count; i++) {
            final TrackItem model = newModels.get(i);
            // Each missing model is inserted at its own index in newModels.
            if (!genreList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<TrackItem> newModels) {
        // Walks from the end, finds the first match of each model in genreList and moves it to its
        // index in the new list.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final TrackItem model = newModels.get(toPosition);
            final int fromPosition = genreList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, as ArrayList.remove does.
     */
    public TrackItem removeItem(int position) {
        TrackItem model = genreList.remove(position);
        notifyItemRemoved(position);
        return model;
    }


    private void addItem(int position, TrackItem model) {
        // Both inserts use the same index, so the model ends up before its ad. addItem(4, m) puts
        // the ad at 4, then m at 4 shifts the ad to 5. Each insert posts its own notification at
        // that index.
        if (position % LIST_AD_DELTA == 0) {
            TrackItem adsItem = new TrackItem(AD_TYPE, new Genre(0, 0, ""));
            genreList.add(position, adsItem);
            notifyItemInserted(position);
        }
        genreList.add(position, model);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        // Remove then insert leaves the list size unchanged, and notifyItemMoved mirrors that
        // single step.
        final TrackItem model = genreList.remove(fromPosition);
        genreList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Holds the four views of a genre row, looked up once per inflated view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textnb;
        TextView texttitle;
        TextView txttime;
        RelativeLayout relativeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            textnb = (TextView) itemView.findViewById(R.id.txtnb);
            texttitle = (TextView) itemView.findViewById(R.id.txttitle);
            txttime = (TextView) itemView.findViewById(R.id.txttime);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.relgenre);
        }
    }

    /**
     * Holds the banner view of an ad row. Its request is built and loaded in onBindViewHolder.
     */
    private class ViewHolderAds extends RecyclerView.ViewHolder {
        AdView mAdView;

        ViewHolderAds(View itemView) {
            super(itemView);
            mAdView = (AdView) itemView.findViewById(R.id.adView);

        }

    }

}
