/*
 * Shows albums as image tiles in a RecyclerView and opens an album screen when a tile is tapped.
 * The constructor copies the given list. Every later change goes through animateTo, which edits
 * that copy in place and sends matching insert, remove and move notifications, so the view
 * animates each change instead of rebinding every tile. The current count goes to
 * AlbumFragment.setTotal after construction and after each animateTo. A tap stores the position in
 * AlbumFragment.pos and posts the album as a sticky EventBus event before starting AlbumActivity,
 * so the new screen can pick the album up once it subscribes.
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

import com.ixnovel.jk.Activities.AlbumActivity;
import com.ixnovel.jk.CursorLoader.media.Album;
import com.ixnovel.jk.EventsBus.A2AEvents;
import com.ixnovel.jk.Fragments.AlbumFragment;
import com.ixnovel.jk.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Private copy of the caller's list, or null when the constructor got null; getItemCount and
     * sendTotal count null as zero items.
     */
    private List<Album> malbumModels = null;
    private Context context;

    /**
     * Glide runs this on each image it sets: the view starts fully transparent and fades to opaque
     * over 1200 ms.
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

    /**
     * Caches the tile's image, album title and clickable container, so binding doesn't search the
     * layout each time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img1;
        TextView txtalbum;
        RelativeLayout relativeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            img1 = (ImageView) itemView.findViewById(R.id.Img1);
            txtalbum = (TextView) itemView.findViewById(R.id.txtartist1);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.relartist);

        }
    }

    public AlbumsAdapter(Context c, List<Album> albumModels) {
        context = c;
        if (albumModels != null) {
            // Copying means later changes to the caller's list do not reach the adapter, and
            // animateTo's edits do not reach the caller.
            malbumModels = new ArrayList<>(albumModels);
        }
        sendTotal();
    }


    private void sendTotal() {
        int total;
        if (malbumModels != null) {
            total = malbumModels.size();
        } else {
            total = 0;
        }
        AlbumFragment.setTotal(total);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_covers, parent, false);
        // Tiles take the full width and are half the parent's width tall, e.g. a parent 1080 px
        // wide gives tiles 540 px tall.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getWidth() / 2));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.txtalbum.setText(malbumModels.get(viewHolder.getAdapterPosition()).getName());
        // Loads the album art URI as a string, shows the placeholder drawable if loading fails,
        // crops the image to fill the tile and fades it in.
        Glide.with(context).load(malbumModels.get(viewHolder.getAdapterPosition()).getAlbumArtUri().toString()).error(R.drawable.placeholder).centerCrop().animate(animationObject).into(viewHolder.img1);

        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tile that is being removed has no position left and opens nothing.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                AlbumFragment.pos = viewHolder.getAdapterPosition();
                // A sticky event stays on the bus after posting, so AlbumActivity still receives
                // this album if it registers only after it starts.
                EventBus.getDefault().postSticky(new A2AEvents(malbumModels.get(viewHolder.getAdapterPosition())));
                Intent intent = new Intent(context, AlbumActivity.class);
                // Scene transitions need API 21; the tile image is shared with the new screen
                // under the name ArtistCover, and the target screen must use the same name for the
                // element to animate across.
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
        if (malbumModels != null) {
            item = malbumModels.size();
        } else {
            item = 0;
        }
        return item;
    }

    /**
     * Reshapes the shown list into models in three passes whose order matters: removals, then
     * insertions at their target index, then moves. For example, with current [A, B, C] and models
     * [C, A, D], B is removed giving [A, C], D is inserted at 2 giving [A, C, D], and A moves from
     * 0 to 1 giving [C, A, D]. Matches are decided by Album.equals.
     */
    public void animateTo(List<Album> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
        sendTotal();
    }

    private void applyAndAnimateRemovals(List<Album> newModels) {
        // Walks backwards, so removing index i never shifts the items still to be checked below
        // it.
        for (int i = malbumModels.size() - 1; i >= 0; i--) {
            final Album model = malbumModels.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Album> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Album model = newModels.get(i);
            if (!malbumModels.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Album> newModels) {
        // Works from the last target position down; indexOf finds each album's current place after
        // the earlier moves.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Album model = newModels.get(toPosition);
            final int fromPosition = malbumModels.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Each helper edits the list first and then sends the matching notification, so the
     * RecyclerView sees a count that agrees with the change.
     */
    public Album removeItem(int position) {
        final Album model = malbumModels.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Album model) {
        malbumModels.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final Album model = malbumModels.remove(fromPosition);
        malbumModels.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

}
