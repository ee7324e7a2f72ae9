/*
 * Drives five rows of circular seek bars, each tied to the same-numbered slot of the shared static
 * AuxEngine.bandpassParams array, and the row index also picks the title from strings. On bind,
 * each row gets its own range, and the stored value is turned back into a progress position. The
 * listener does the reverse: it converts progress, writes the slot, shows the value with its unit,
 * and calls AuxEngine.BPEvents only when the change came from the user.
 */
package com.ixnovel.jk.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnovel.jk.R;
import com.ixnovel.jk.Views.CircularSeekBar;
import com.ixnovel.jk.services.AuxEngine;

public class BandPassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row titles in row order. Each index must line up with the bandpassParams slot handled in the
     * same switch case, and the length matches getItemCount.
     */
    private  String[] strings = new String[]{
            "Gain","Center","Bandwidth","Q","Shelf",
    };
    Context mContext;
    public BandPassAdapter(Context mContext){
        this.mContext = mContext;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view1 = inflater.inflate(R.layout.layout_limiter, parent, false);
        return  new BandPassAdapter.ViewHolder(view1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The holder's current adapter position is used as the row index here and in the listener,
        // rather than the position argument.
        viewHolder.txtTitle.setText(strings[viewHolder.getAdapterPosition()]);
        viewHolder.circularSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int i, boolean b) {
                // Each case maps raw progress to the stored parameter and is the inverse of the
                // restore switch further down.
                switch (viewHolder.getAdapterPosition()) {
                    case 0:
                        // Progress 0..30 is shifted to -15..+15 dB, so progress 20 stores 5 dB.
                        i=i - 15;
                        AuxEngine.bandpassParams[0] =  (float)i;
                        viewHolder.txtValues.setText(String.valueOf(Math.round(AuxEngine.bandpassParams[viewHolder.getAdapterPosition()]) + " db"));
                        break;
                    case 1:
                        // Progress 0..200 is scaled by 100 to 0..20000 Hz, so progress 10 stores
                        // 1000 Hz.
                        i = Math.round(i * 100);
                        AuxEngine.bandpassParams[1] = (float) Math.round(i);
                        viewHolder.txtValues.setText(String.valueOf(Math.round(AuxEngine.bandpassParams[viewHolder.getAdapterPosition()]) + " Hz"));
                        break;
                    case 2:
                        // Zero is lifted to 1, so bandwidth spans 1..10 octaves and 0 is never
                        // stored.
                        if (i==0)
                            i=1;
                        AuxEngine.bandpassParams[2] = (float) Math.round(i);
                        viewHolder.txtValues.setText(String.valueOf(Math.round(AuxEngine.bandpassParams[viewHolder.getAdapterPosition()]) + " Octaves"));
                        break;
                    case 3:
                        // Progress 0..10 is read as tenths, so progress 7 stores 0.7, and the
                        // label shows the same float without a unit.
                        AuxEngine.bandpassParams[3] = (float) i / 10;
                        viewHolder.txtValues.setText(String.valueOf((float) i / 10));
                        break;

                    case 4:
                        AuxEngine.bandpassParams[4] = (float) i / 10;
                        viewHolder.txtValues.setText(String.valueOf((float) i / 10));
                        break;
                }
                // Only user drags notify the engine; programmatic progress changes still update
                // the slot and the label.
                if(b) {
                    AuxEngine.BPEvents();
                }
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {

            }
        });

        // Each row sets its range before restoring progress from the stored slot.
        switch (viewHolder.getAdapterPosition()) {
            case 0:
                viewHolder.circularSeekBar.setMax(30);
                // Restoring adds 15 back, so a stored -5 dB lands at progress 10.
                viewHolder.circularSeekBar.setProgress(AuxEngine.bandpassParams[0].intValue() + 15);
                break;
            case 1:
                viewHolder.circularSeekBar.setMax(200);
                // Dividing by 100 truncates, so a stored 1050 Hz restores to progress 10, which
                // the listener reads as 1000 Hz.
                viewHolder.circularSeekBar.setProgress((int) (AuxEngine.bandpassParams[1] / 100));
                break;
            case 2:
                viewHolder.circularSeekBar.setMax(10);
                viewHolder.circularSeekBar.setProgress(Math.round(AuxEngine.bandpassParams[2]));
                break;
            case 3:
                viewHolder.circularSeekBar.setMax(10);
                viewHolder.circularSeekBar.setProgress((int) (AuxEngine.bandpassParams[3] * 10));
                break;
            case 4:
                viewHolder.circularSeekBar.setMax(10);
                viewHolder.circularSeekBar.setProgress((int) (AuxEngine.bandpassParams[4] * 10));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at five, matching the strings length and the five switch cases.
        return 5;
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView txtTitle;
        TextView txtValues;
        CircularSeekBar circularSeekBar;
        public ViewHolder(View itemView){
            super(itemView);

            txtTitle = (TextView)itemView.findViewById(R.id.txttitle);
            txtValues = (TextView)itemView.findViewById(R.id.txtvalues);
            circularSeekBar = (CircularSeekBar) itemView.findViewById(R.id.circularseek);

        }
    }
}
