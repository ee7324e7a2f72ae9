/*
 * Shows artists as image tiles, each with the artist's image and name, and opens an artist screen
 * on tap. The given list is copied once in the constructor; after that it changes only through
 * animateTo and the add, remove and move helpers, each of which notifies the RecyclerView of the
 * edit it made. The item count goes to ArtistFragment.setTotal at construction and after each
 * animateTo. A tap stores the position in ArtistFragment.pos, posts the artist as a sticky
 * EventBus event and then starts ArtistActivity, which can read the artist from that event.
 */
package com.ixnovel.jk.Adapters;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovel.jk.Activities.ArtistActivity;
import com.ixnovel.jk.CursorLoader.media.Artist;
import com.ixnovel.jk.EventsBus.A2AEvents;
import com.ixnovel.jk.Fragments.ArtistFragment;
import com.ixnovel.jk.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ArtistsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adapter-owned copy of the artists; null if the constructor got null, which getItemCount and
     * sendTotal count as zero.
     */
    private List<Artist> martistModels = null;
    private Context context;

    /**
     * Glide applies this to each loaded image: alpha drops to 0 and rises to 1 over 1200 ms.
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

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img1;
        TextView txtartist;
        RelativeLayout relativeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            img1 = (ImageView) itemView.findViewById(R.id.Img1);
            txtartist = (TextView) itemView.findViewById(R.id.txtartist1);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.relartist);
        }
    }

    public ArtistsAdapter(Context c, List<Artist> artistModel) {
        this.context = c;
        if (artistModel != null) {
            // A copy is taken so the caller's list and this adapter can change independently.
            martistModels = new ArrayList<>(artistModel);
        }
        sendTotal();
    }


    private void sendTotal() {
        int total;
        if (martistModels != null) {
            total = martistModels.size();
        } else {
            total = 0;
        }
        ArtistFragment.setTotal(total);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_covers, parent, false);
        // Tiles fill the width and are half the parent's width tall, e.g. a parent 720 px wide
        // gives tiles 360 px tall.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getWidth() / 2));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Loads the artist image URI as a string, shows the placeholder if loading fails, crops
        // the image to fill the tile and fades it in.
        Glide.with(context).load(martistModels.get(viewHolder.getAdapterPosition()).getImageUri().toString()).error(R.drawable.placeholder).centerCrop().animate(animationObject).into(viewHolder.img1);
        viewHolder.txtartist.setText(martistModels.get(viewHolder.getAdapterPosition()).getArtist());
        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 ArtistFragment.pos = viewHolder.getAdapterPosition();
                // A sticky event stays on the bus after posting, so ArtistActivity gets this
                // artist when it subscribes after starting.
                EventBus.getDefault().postSticky(new A2AEvents(martistModels.get(viewHolder.getAdapterPosition())));
                Intent intent = new Intent(context, ArtistActivity.class);

                // On API 21 and later the tile image animates into the new screen as a shared
                // element named ArtistCover.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Apply activity transition
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, viewHolder.img1, "ArtistCover");
                    context.startActivity(intent, options.toBundle());
                } else {
                    // Swap without transition
                    context.startActivity(intent);
                }


            }
        });
    }


    @Override
    public int getItemCount() {
        int item;
        if (martistModels != null) {
            item = martistModels.size();
        } else {
            item = 0;
        }
        return item;
    }

    /**
     * Reshapes the list into models by removing missing artists, inserting new ones at their
     * target index and then moving the rest. For example, [A, B, C] to [B, D] removes C and A to
     * leave [B], adds D at 1 to give [B, D], and needs no move. Artist.equals decides which
     * artists match.
     */
    public void animateTo(List<Artist> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
        sendTotal();
    }

    private void applyAndAnimateRemovals(List<Artist> newModels) {
        // Goes backwards, so a removal never shifts an index still to be visited.
        for (int i = martistModels.size() - 1; i >= 0; i--) {
            final Artist model = martistModels.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Artist> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Artist model = newModels.get(i);
            if (!martistModels.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Artist> newModels) {
        // Works from the last target position down; indexOf reflects the moves already made.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Artist model = newModels.get(toPosition);
            final int fromPosition = martistModels.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Each helper edits the list and then notifies, so the adapter's count already matches the
     * change when the view reacts.
     */
    public Artist removeItem(int position) {
        final Artist model = martistModels.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Artist model) {
        martistModels.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final Artist model = martistModels.remove(fromPosition);
        martistModels.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }
}
