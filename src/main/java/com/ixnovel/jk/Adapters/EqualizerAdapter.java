/*
 * Shows ten vertical seek bars side by side, one per slot of the shared static AuxEngine.eqGain
 * array. Progress 0..100 maps linearly to a gain of -10..+10. Every change updates the label
 * through EqualizerFragment.setTextValue, but only user changes write the gain and call
 * AuxEngine.EqualizerEvents for that band.
 */
package com.ixnovel.jk.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.ixnovel.jk.Fragments.EqualizerFragment;
import com.ixnovel.jk.R;
import com.ixnovel.jk.Views.vSeek;
import com.ixnovel.jk.services.AuxEngine;

public class EqualizerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater =
        (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view1 = inflater.inflate(R.layout.layout_eq, parent, false);
    // Each column takes 10% of the parent's width, so the ten items fill it; a 1000 px parent
    // gives 100 px columns.
    ViewGroup.LayoutParams layoutParams =
        new ViewGroup.LayoutParams(parent.getWidth() * 10 / 100,
            ViewGroup.LayoutParams.MATCH_PARENT);
    view1.setLayoutParams(layoutParams);
    return new EqualizerAdapter.ViewHolder(view1);
  }

  @Override public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    super.onViewAttachedToWindow(holder);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final ViewHolder viewHolder = (ViewHolder) holder;
    viewHolder.verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Equivalent to (i/100 - 0.5) * 20, rounded: progress 0 gives -10, 50 gives 0, and 75
        // gives 5.
        int progress = Math.round((0.5f - (float) i / 100) * 2 * -10);
        EqualizerFragment.setTextValue(viewHolder.getAdapterPosition(), progress);
        if (b) {
          AuxEngine.eqGain[viewHolder.getAdapterPosition()] = (float) progress;
          AuxEngine.EqualizerEvents(viewHolder.getAdapterPosition());
        }
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
    // Inverse of the mapping above: a gain of 5 restores progress 75, and a gain of -10 restores
    // 0.
    viewHolder.verticalSeekBar.setProgress((int) ((AuxEngine.eqGain[viewHolder.getAdapterPosition()]+10)*5));
  }

  @Override public int getItemCount() {
    // Ten bands, one per eqGain slot, indexed by adapter position.
    return 10;
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    vSeek verticalSeekBar;

    public ViewHolder(View itemView) {
      super(itemView);

      verticalSeekBar = (vSeek) itemView.findViewById(R.id.Seek1);
    }
  }
}
