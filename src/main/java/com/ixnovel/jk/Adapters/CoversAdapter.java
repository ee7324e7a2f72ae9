/*
 * Lists candidate cover images from a list of CoversUrls, loading each image through Glide with a
 * fade-in and showing its dimensions as the caption. Tapping a row hands that row's URL to
 * EditTagsActivity.setUrlImage and finishes the host. Because the click handler casts the context,
 * the context passed in must be a CoversActivity.
 */
package com.ixnovel.jk.Adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovel.jk.Activities.CoversActivity;
import com.ixnovel.jk.Activities.EditTagsActivity;
import com.ixnovel.jk.CursorLoader.media.CoversUrls;
import com.ixnovel.jk.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;

import java.util.List;

public class CoversAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Context context;
  private List<CoversUrls> coversUrlses = null;

  /**
   * Shared by every Glide load. It sets alpha to 0 first, so the one-second fade always starts
   * from invisible.
   */
  ViewPropertyAnimation.Animator animationObject = new ViewPropertyAnimation.Animator() {
    @Override public void animate(View view) {
      view.setAlpha(0f);

      ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
      fadeAnim.setDuration(1000);
      fadeAnim.start();
    }
  };

  /**
   * A null list leaves coversUrlses null. getItemCount then reports 0, so onBindViewHolder never
   * reads it.
   */
  public CoversAdapter(Context context, List<CoversUrls> coversUrlses) {
    this.context = context;
    if (coversUrlses != null) {
      this.coversUrlses = coversUrlses;
    }
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    //Inflate your layout and pass it to the view holder
    LayoutInflater inflater =
        (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view1 = inflater.inflate(R.layout.layout_covers, parent, false);
    // Each row is full width and half as tall as the parent is wide, so a 1080 px wide list gives
    // 540 px rows.
    ViewGroup.LayoutParams layoutParams =
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            parent.getWidth() / 2);
    view1.setLayoutParams(layoutParams);
    return new ViewHolder(view1);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final ViewHolder viewHolder = (ViewHolder) holder;
    viewHolder.textView.setText(coversUrlses.get(viewHolder.getAdapterPosition()).getDimensions());
    // The placeholder is shown both while loading and on failure, and centerCrop fills the row.
    Glide.with(context)
        .load(coversUrlses.get(viewHolder.getAdapterPosition()).getUrl())
        .placeholder(R.drawable.placeholder)
        .error(R.drawable.placeholder)
        .centerCrop()

        .animate(animationObject)
        .into(viewHolder.img1);
    viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The position is read at click time, so it reflects the row's current place in the list
        // rather than the one it had when bound.
        EditTagsActivity.setUrlImage(coversUrlses.get(viewHolder.getAdapterPosition()).getUrl());
        ((CoversActivity) context).finish();
      }
    });
  }

  @Override public int getItemCount() {
    return coversUrlses != null ? coversUrlses.size() : 0;
  }

  //This Class holds views that are used by each list item
  public class ViewHolder extends RecyclerView.ViewHolder {
    ImageView img1;
    TextView textView;
    RelativeLayout relativeLayout;

    public ViewHolder(View v) {
      super(v);
      img1 = (ImageView) v.findViewById(R.id.Img1);
      relativeLayout = (RelativeLayout) v.findViewById(R.id.relartist);
      textView = (TextView) v.findViewById(R.id.txtartist1);
    }
  }
}
