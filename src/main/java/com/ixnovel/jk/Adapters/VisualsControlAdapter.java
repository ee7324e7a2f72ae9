/*
 * Shows two rotary knobs that tune the audio visualizer, with the mode picking whether they
 * control the wave, FFT or VU view. On each bind, a row gets its title and range, then a listener
 * that turns the knob position into a setting. The listener shows that setting in the title and
 * pushes it through a static VisualsFragment setter. The knob's starting position comes from the
 * values array, which holds two slots per mode. The adapter only reads that array, so it is up to
 * the caller to keep it current.
 */
package com.ixnovel.jk.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnovel.jk.Fragments.VisualsFragment;
import com.ixnovel.jk.R;
import com.ixnovel.jk.Views.CircularSeekBar;

public class VisualsControlAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 0 binds the wave controls, 1 the FFT controls and 2 the VU controls; any other value falls
     * through the default branches and binds nothing.
     */
    int mode = 0;
    /**
     * Layout is index 0 wave update, 1 wave separation, 2 FFT decay, 3 FFT scale, 4 VU decay, 5 VU
     * scale; mode 2 reads index 5, so the array must hold at least six entries.
     */
    int[] values;

    /**
     * Index 0 titles row 0 and index 1 titles row 1; the listeners append the live reading to the
     * same text.
     */
    String[] stringsWave = {"Update", "Separation"};
    String[] stringsFFT = {"Decay", "Scale"};
    String[] stringsVU = {"Decay", "Scale"};

    public VisualsControlAdapter( int mode, int[] visualsValues ) {
        this.mode = mode;
        this.values = visualsValues;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        // Inflating against parent with attachToRoot false gives the row RecyclerView layout
        // params while leaving the attaching to RecyclerView.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate( R.layout.layout_limiter, parent, false );

        return new ViewHolder( view );
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        // Rows are chosen by adapter position; NO_POSITION (-1) matches neither case and leaves
        // the holder as it was.
        switch ( viewHolder.getAdapterPosition() ) {
            case 0:

                switch ( mode ) {
                    case 0:
                        // The label doubles the progress, so the 0 to 50 range reads 0 to 100%;
                        // the *100/100 leaves it unchanged, e.g. 25 shows 50%.
                        viewHolder.circularSeekBar.setMax( 50 );
                        viewHolder.txtTitle.setText( stringsWave[0] );
                        viewHolder.circularSeekBar.setOnSeekBarChangeListener( new CircularSeekBar.OnCircularSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged( CircularSeekBar circularSeekBar, int progress, boolean fromUser ) {
                                viewHolder.txtTitle.setText( stringsWave[0] + ": " + String.valueOf( ( progress * 2 ) * 100 / 100 ) + "%" );
                                // Update is progress minus 20, floored at 0: progress 35 sends 15,
                                // and anything up to 20 sends 0.
                                VisualsFragment.setUpdate( progress - 20 > 0 ? progress - 20 : 0 );
                            }

                            @Override
                            public void onStopTrackingTouch( CircularSeekBar seekBar ) {

                            }

                            @Override
                            public void onStartTrackingTouch( CircularSeekBar seekBar ) {

                            }
                        } );
                        // The listener is replaced on every bind because holders are recycled. The
                        // progress is set after it, so any callback this raises goes to this row.
                        // Each knob is set to the position that gives the stored value back.
                        viewHolder.circularSeekBar.setProgress( values[0] + 20 );
                        break;
                    case 1:
                        viewHolder.circularSeekBar.setMax( 50 );
                        viewHolder.txtTitle.setText( stringsFFT[0] );
                        viewHolder.circularSeekBar.setOnSeekBarChangeListener( new CircularSeekBar.OnCircularSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged( CircularSeekBar circularSeekBar, int progress, boolean fromUser ) {
                                viewHolder.txtTitle.setText( stringsFFT[0] + ": " + String.valueOf( ( progress * 2 ) * 100 / 100 ) + "%" );
                                // Integer division maps 0 to 50 onto 0 to 5 in steps of ten, so 37
                                // and 30 both send 3.
                                VisualsFragment.setFFTDecay( progress / 10 );
                            }

                            @Override
                            public void onStopTrackingTouch( CircularSeekBar seekBar ) {

                            }

                            @Override
                            public void onStartTrackingTouch( CircularSeekBar seekBar ) {

                            }
                        } );
                        // A stored decay of 3 becomes progress 30, which the listener divides back
                        // to 3.
                        viewHolder.circularSeekBar.setProgress( values[2] * 10 );
                        break;
                    case 2:
                        viewHolder.circularSeekBar.setMax( 50 );
                        viewHolder.txtTitle.setText( stringsVU[0] );
                        viewHolder.circularSeekBar.setOnSeekBarChangeListener( new CircularSeekBar.OnCircularSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged( CircularSeekBar circularSeekBar, int progress, boolean fromUser ) {
                                viewHolder.txtTitle.setText( stringsVU[0] + ": " + String.valueOf( ( progress * 2 ) * 100 / 100 ) + "%" );
                                // Same mapping as the FFT decay: progress 0 to 50 sends 0 to 5.
                                VisualsFragment.setVuDecay( progress / 10 );
                            }

                            @Override
                            public void onStopTrackingTouch( CircularSeekBar seekBar ) {

                            }

                            @Override
                            public void onStartTrackingTouch( CircularSeekBar seekBar ) {

                            }
                        } );
                        // A stored VU decay of 4 puts the knob at 40.
                        viewHolder.circularSeekBar.setProgress( values[4] * 10 );
                        break;
                    default:
                        break;
                }


                break;
            case 1:
                switch ( mode ) {
                    case 0:
                        viewHolder.circularSeekBar.setMax( 50 );
                        viewHolder.txtTitle.setText( stringsWave[1] );
                        viewHolder.circularSeekBar.setOnSeekBarChangeListener( new CircularSeekBar.OnCircularSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged( CircularSeekBar circularSeekBar, int progress, boolean fromUser ) {
                                viewHolder.txtTitle.setText( stringsWave[1] + ": " + String.valueOf( ( progress * 2 ) * 100 / 100 ) + "%" );
                                // Separation is sent as the raw progress, 0 to 50, with no offset.
                                VisualsFragment.setSeparation( progress );
                            }

                            @Override
                            public void onStopTrackingTouch( CircularSeekBar seekBar ) {

                            }

                            @Override
                            public void onStartTrackingTouch( CircularSeekBar seekBar ) {

                            }
                        } );
                        // Separation needs no conversion, since the listener sends progress
                        // unchanged.
                        viewHolder.circularSeekBar.setProgress( values[1] );
                        break;
                    case 1:
                        // The scale knobs use a 0 to 30 range instead of the 0 to 50 used above.
                        viewHolder.circularSeekBar.setMax( 30 );
                        viewHolder.txtTitle.setText( stringsFFT[1] );
                        viewHolder.circularSeekBar.setOnSeekBarChangeListener( new CircularSeekBar.OnCircularSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged( CircularSeekBar circularSeekBar, int progress, boolean fromUser ) {
                                // The label counts down from -90db: progress 0 shows -90db and
                                // progress 30 shows -60db.
                                viewHolder.txtTitle.setText( stringsFFT[1] + ": -" + String.valueOf( 90 - progress ) + "db" );
                                // 90 - (90 - progress) reduces to progress, so the setter gets the
                                // raw 0 to 30 value, and values[3] restores the knob directly.
                                VisualsFragment.setFFTdb( 90 - ( 90 - progress ) );
                            }

                            @Override
                            public void onStopTrackingTouch( CircularSeekBar seekBar ) {

                            }

                            @Override
                            public void onStartTrackingTouch( CircularSeekBar seekBar ) {

                            }
                        } );
                        viewHolder.circularSeekBar.setProgress( values[3] );
                        break;
                    case 2:
                        viewHolder.circularSeekBar.setMax( 30 );
                        viewHolder.txtTitle.setText( stringsVU[1] );
                        viewHolder.circularSeekBar.setOnSeekBarChangeListener( new CircularSeekBar.OnCircularSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged( CircularSeekBar circularSeekBar, int progress, boolean fromUser ) {
                                // VU scale reads from -60db at progress 0 up to -30db at progress
                                // 30.
                                viewHolder.txtTitle.setText( stringsVU[1] + ": -" + String.valueOf( 60 - progress ) + "db" );
                                // As with the FFT scale, the expression reduces to progress, so
                                // setdb gets 0 to 30.
                                VisualsFragment.setdb( 60 - ( 60 - progress ) );
                            }

                            @Override
                            public void onStopTrackingTouch( CircularSeekBar seekBar ) {

                            }

                            @Override
                            public void onStartTrackingTouch( CircularSeekBar seekBar ) {

                            }
                        } );
                        // Restored directly, because the listener sends the raw progress.
                        viewHolder.circularSeekBar.setProgress( values[5] );
                        break;
                    default:
                        break;
                }
                break;
        }

    }

    @Override
    public int getItemCount() {
        // Each mode has exactly two controls, so the count does not depend on mode.
        return 2;
    }

    /**
     * Caches the row's views once, so that binds do not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        TextView txtValues;
        CircularSeekBar circularSeekBar;

        public ViewHolder( View itemView ) {
            super( itemView );
            txtTitle = (TextView) itemView.findViewById( R.id.txttitle );
            txtValues = (TextView) itemView.findViewById( R.id.txtvalues );
            // These rows show their reading in the title, so the second text view is hidden.
            txtValues.setVisibility( View.GONE );
            circularSeekBar = (CircularSeekBar) itemView.findViewById( R.id.circularseek );

        }
    }


}
