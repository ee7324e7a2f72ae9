/*
 * Builds five limiter controls, each a circular seek bar with a title and a value readout, which
 * read and write AuxEngine.limiterParams at the row's index. Moving a bar converts its progress
 * into a parameter value in ms, dB or a ratio, stores it, shows it with its unit and, when the
 * user moved it, calls AuxEngine.LimiterEvents. Binding sets each bar's progress from the stored
 * value through the inverse of that row's mapping, so the two switches in onBindViewHolder must be
 * changed together.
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

public class LimiterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row titles in the order of the limiterParams slots, index 0 for attack through index 4 for
     * gain.
     */
    private String[] strings = {"Attack","Release","Threshold","Ratio","Gain"};
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        
        View v = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.layout_limiter, parent,false);
        
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;
        
        viewHolder.txtTitle.setText(strings[viewHolder.getAdapterPosition()]);
        
        // The listener is set before the setProgress calls below and looks up the row through
        // getAdapterPosition each time progress changes.
        viewHolder.circularSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {

                switch (viewHolder.getAdapterPosition()){
                    
                    // Attack stores progress as milliseconds, with 0 raised to 1; progress 25
                    // stores 25 ms.
                    case 0:{
                        
                        AuxEngine.limiterParams[viewHolder.getAdapterPosition()] = (float)( progress == 0 ? 1:progress);
                        
                        viewHolder.txtValues.setText(String.valueOf(Math.round(AuxEngine
                                .limiterParams[viewHolder.getAdapterPosition()]) + " ms"));
                        
                        break;
                    }
                    
                    case 1: {
                        
                        // Release is 50 ms per step, with 0 treated as 1: progress 10 stores 500
                        // ms, and progress 0 stores 50 ms.
                        AuxEngine.limiterParams[viewHolder.getAdapterPosition()] = (float)(Math
                                .round(50 * (progress == 0 ? 1:progress)));
                        
                        viewHolder.txtValues.setText(String.valueOf(Math.round(AuxEngine.
                                limiterParams[viewHolder.getAdapterPosition()]) + " ms"));
                        
                        break;
                        
                    }
                    
                    case 2: {
                        
                        // The multiply and divide are integer arithmetic, so the result is
                        // truncated before rounding and then negated: progress 50 gives 3000/100 =
                        // 30, stored as -30 dB, and progress 1 gives 0 dB.
                        AuxEngine.limiterParams[viewHolder.getAdapterPosition()] = (float)(Math.round((60 *
                                (progress == 0 ? 1:progress))/100)  * -1);
                        
                        viewHolder.txtValues.setText(String.valueOf(Math.round(AuxEngine.
                                limiterParams[viewHolder.getAdapterPosition()]) + " db"));
                        
                        break;
                    }
                    
                    // Ratio is 30 * progress / 100, rounded, with anything below 1 stored as 1.
                    // Progress 50 gives 15:1, progress 0 to 4 give 1:1, and progress 100 gives
                    // 30:1.
                    case 3: {
                        
                        AuxEngine.limiterParams[viewHolder.getAdapterPosition()] = (float)((Math
                                .round(30 * progress/100f)) > 0 ? (Math.round(30 * progress/100f)):1);
                        
                        viewHolder.txtValues.setText(String.valueOf(Math.round(AuxEngine.
                                limiterParams[viewHolder.getAdapterPosition()]) + ":1"));
                        
                        break;
                    }
                    
                    case 4: {
                        
                        // Gain is (0.5 - progress/100) * -20, floored, with 0 raised to 1:
                        // progress 50 gives 0 dB, 100 gives 10 dB, and 1 gives -9.8, floored to
                        // -10 dB.
                        AuxEngine.limiterParams[viewHolder.getAdapterPosition()] = (float)(Math
                                .floor((0.5f - (progress == 0 ? 1:progress)/100f) * 2 * -10));
                        
                        viewHolder.txtValues.setText(String.valueOf(Math.round(AuxEngine.
                                limiterParams[viewHolder.getAdapterPosition()]) + " db"));
                        break;
                    }
                    
                }
                
                // Only moves made by the user notify the engine; a value set from code is still
                // stored and displayed but does not call LimiterEvents.
                if (fromUser)
                    AuxEngine.LimiterEvents();
                
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {

            }
        });

        // Restores each bar from its stored value through the inverse of the mapping in the
        // listener above.
        switch (viewHolder.getAdapterPosition()){

            case 0: {
                
                // Attack in ms is used as progress directly; the array elements are Float objects,
                // hence intValue.
                viewHolder.circularSeekBar.setProgress(AuxEngine.limiterParams[viewHolder.getAdapterPosition()]
                        .intValue());
                
                break;
            }
            
            case 1: {
                
                // A release of 500 ms gives progress 10; the int cast truncates any fraction.
                viewHolder.circularSeekBar.setProgress((int)(AuxEngine.limiterParams[viewHolder.getAdapterPosition()]/50));
                
                break;
            }
            
            case 2: {
                
                // A threshold of -30 dB becomes 30 * 100 / 60 = 50.
                viewHolder.circularSeekBar.setProgress(Math.round((AuxEngine.limiterParams[viewHolder.getAdapterPosition()] * -1) * 100/60));
                
                break;
            }
    
            case 3: {
        
                // A 15:1 ratio becomes 15 * 100 / 30 = 50.
                viewHolder.circularSeekBar.setProgress(Math.round(AuxEngine.limiterParams[viewHolder.getAdapterPosition()] * 100/30));
        
                break;
            }
    
            case 4: {
        
                // Gain converts back from dB to progress as (gain + 10) * 5: -10 dB gives 0, 0 dB
                // gives 50, and 10 dB gives 100.
                viewHolder.circularSeekBar.setProgress(Math.round((AuxEngine.limiterParams[viewHolder.getAdapterPosition()] + 10) * 5));
        
                break;
            }
            
        }
        
    }

    /**
     * One row per title, five in all, matching switch cases 0 to 4.
     */
    @Override
    public int getItemCount() {
        return strings.length;
    }
    
    /**
     * Holds the title, the readout rewritten on every progress change, and the seek bar.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
       
        TextView txtTitle;
        TextView txtValues;
        CircularSeekBar circularSeekBar;
        
        public ViewHolder(View itemView) {
            super(itemView);
            
            txtTitle = (TextView) itemView.findViewById(R.id.txttitle);
            txtValues = (TextView) itemView.findViewById(R.id.txtvalues);
            circularSeekBar = (CircularSeekBar) itemView.findViewById(R.id.circularseek);
            
        }
        
    }
}
