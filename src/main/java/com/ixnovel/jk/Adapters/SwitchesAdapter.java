/*
 * Shows one row per effect name, each with an on/off switch, an LED image and a label button. The
 * names and the sw flags are parallel arrays read by row position. A switch click at positions 0
 * to 3 sets the matching AuxEngine enabled flag from the switch state, calls that effect's setup,
 * and then rebinds all rows. A tap on the Limiter, Equalizer or BandPass label opens
 * EffetcsActivity with the row position.
 */
package com.ixnovel.jk.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ixnovel.jk.Activities.EffetcsActivity;
import com.ixnovel.jk.R;
import com.ixnovel.jk.services.AuxEngine;

public class SwitchesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Stays null when the constructor gets null, which gives an empty list.
     */
    private CharSequence[] mcharSequence = null;
    /**
     * Initial switch states, indexed like mcharSequence. It needs an entry for every name, because
     * binding reads it at each row's position.
     */
    private Boolean[] sw;

    public SwitchesAdapter(Context c, CharSequence[] charSequence, Boolean[]switches) {
        context = c;
        if(charSequence != null) {
            mcharSequence = charSequence;

        }
        // The array reference is kept, so the caller's later changes to it show at the next bind.
        sw=switches;


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = inflater.inflate(R.layout.layout_switches, parent, false);
        return new ViewHolder(v);
    }



    public  void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            final ViewHolder viewHolder = (ViewHolder) holder;


            viewHolder.txteffects.setText(mcharSequence[viewHolder.getAdapterPosition()]);


        // Both the checked state and the LED come from sw, not from AuxEngine's flags.
        viewHolder.switchCompat.setChecked(sw[viewHolder.getAdapterPosition()]);

        viewHolder.switchCompat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Positions map to effects: 0 limiter, 1 equalizer, 2 band pass, 3 mono. Each
                    // case sets the flag from the switch's checked state and then calls that
                    // effect's setup. Any other position only triggers the rebind below.
                    switch (viewHolder.getAdapterPosition()) {
                        case 0: //limiter
                            if (viewHolder.switchCompat.isChecked()) {
                                AuxEngine.LimiterEnabled = true;
                                AuxEngine.SetupLimiter();
                            } else {
                                AuxEngine.LimiterEnabled = false;
                                AuxEngine.SetupLimiter();
                            }
                            break;
                        case 1:
                            if (viewHolder.switchCompat.isChecked()) {
                                AuxEngine.EQEnabled=true;
                                AuxEngine.SetupEq();
                            } else {
                                AuxEngine.EQEnabled=false;
                                AuxEngine.SetupEq();
                            }
                            break;
                        case 2:
                            if (viewHolder.switchCompat.isChecked()) {
                                AuxEngine.BandPassEnabled=true;
                                AuxEngine.SetupBandPass();
                            } else {
                                AuxEngine.BandPassEnabled=false;
                                AuxEngine.SetupBandPass();
                            }
                            break;
                        case 3:
                            if (viewHolder.switchCompat.isChecked()) {
                                AuxEngine.MonoEnabled=true;
                                AuxEngine.SetupMono();
                            } else {
                                AuxEngine.MonoEnabled=false;
                                AuxEngine.SetupMono();
                            }
                            break;

                    }

                    // Rebinds every row, which reapplies the checked state and LED image from sw.
                    // The click itself writes nothing to sw.
                    SwitchesAdapter.this.notifyDataSetChanged();
                }

        });

        if(sw[viewHolder.getAdapterPosition()]) {
            viewHolder.imgled.setImageResource(R.mipmap.ic_ledon);

        }else{
            viewHolder.imgled.setImageResource(R.mipmap.ic_ledoff);
        }



        viewHolder.txteffects.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, EffetcsActivity.class);
                // Matches on the label text; a label other than these three opens nothing.
                switch (mcharSequence[viewHolder.getAdapterPosition()].toString()){

                    case "Limiter":
                        // The extra is the row position, not the label.
                        intent.putExtra("position",viewHolder.getAdapterPosition());
                        context.startActivity(intent);
                        break;
                    case "Equalizer":
                        intent.putExtra("position",viewHolder.getAdapterPosition());
                        context.startActivity(intent);
                        break;
                    case "BandPass":
                        intent.putExtra("position",viewHolder.getAdapterPosition());
                        context.startActivity(intent);
                        break;


                }

            }
        });

        }


    @Override
    public int getItemCount() {
        // Zero rows when no names were given.
        return mcharSequence != null ? mcharSequence.length : 0;
    }
    /**
     * Holds the label button, the switch and the LED image of one row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        Button txteffects;
        SwitchCompat switchCompat;
        ImageView imgled;

        public ViewHolder(View itemView) {
            super(itemView);
            txteffects = (Button) itemView.findViewById(R.id.txteffect);
            imgled=(ImageView)itemView.findViewById(R.id.imgled);
            switchCompat=(SwitchCompat)itemView.findViewById(R.id.effectsswitch) ;

            }
    }

}
