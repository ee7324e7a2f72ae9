/*
 * Four sliders change the playing channel's pitch, sample rate, balance and volume through
 * AuxEngine.ChannelAttributes. Each listener turns the slider progress into an attribute value,
 * writes it to its slot (0 pitch, 1 sample rate, 2 balance, 3 volume), calls
 * AuxEngine.onBASS_ChannelAttributes with the attribute's name, and shows the value on the shared
 * button. Starting a touch on a slider records its index in sliderindex, and clicking the button
 * resets the slider touched most recently. When the view is built, the sliders are moved to
 * positions computed from the stored attributes, after the listeners are attached.
 */
package com.ixnovel.jk.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.ixnovel.jk.R;
import com.ixnovel.jk.Views.vSeek;
import com.ixnovel.jk.services.AuxEngine;

public class SlidersFragment extends Fragment{


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Index of the slider touched most recently (0 volume, 1 balance, 2 sample rate, 3 pitch);
     * starts at 0, so before any touch the button resets volume.
     */
    private int sliderindex=0;
    vSeek barvol;
    vSeek barbalance;  // Initializing bars
    vSeek barpitch;
    vSeek barsamplerate;
    public static SlidersFragment newInstance(String param1, String param2) {
        SlidersFragment fragment = new SlidersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SlidersFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString(ARG_PARAM1);
            String mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sliders, container, false);
        barvol = (vSeek) view.findViewById(R.id.SeekVolume);  // Forming instances
        barbalance = (vSeek) view.findViewById(R.id.SeekBalance);
        barsamplerate = (vSeek) view.findViewById(R.id.SeekSampleRate);
        barpitch = (vSeek) view.findViewById(R.id.SeekPich);
        Button button = (Button) view.findViewById(R.id.btnsliders);
        button.setOnClickListener(new View.OnClickListener() {  // On Re-Set Button
            @Override
            public void onClick(View arg0) {
                // Setting the progress fires that slider's onProgressChanged, so a reset also
                // updates the engine and the label; volume goes back to 100 and the others to
                // their centre of 50, where the offset is zero.
                switch (sliderindex) {
                    case 0:
                        barvol.setProgress(100);
                        break ;
                    case 1:
                        barbalance.setProgress(50);
                        break ;
                    case 2:
                        barsamplerate.setProgress(50);
                        break ;
                    case 3:
                        barpitch.setProgress(50);
                        break ;
                }


            }
        });

        barsamplerate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  // On SampleRate SeekBar Moved
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Every sample rate update is skipped while there is no channel info, because the
                // label is built from its base frequency.
                if (AuxEngine.bass_channelinfo!=null) {
                    // Maps progress 0 to 100 onto -1 to 1; progress 75 gives 0.5, so 1250 Hz is
                    // added to the channel's base frequency, and progress 25 gives an offset of
                    // -1250 Hz.
                    float value = -1 * (0.5f - ((float) progress / 100)) * 2f;
                    if (value > 0) {
                        button.setText("SampleRate: " + String.valueOf(Math.round(AuxEngine.bass_channelinfo.freq + Math.floor(value * 2500))) + " Hz");
                        AuxEngine.ChannelAttributes[1] = (float) Math.floor(value * 2500);
                        AuxEngine.onBASS_ChannelAttributes("samplerate");
                    } else if (value == 0) {
                        button.setText("SampleRate: " + String.valueOf(Math.round(AuxEngine.bass_channelinfo.freq)) + " Hz");
                        AuxEngine.ChannelAttributes[1] = 0f;
                        AuxEngine.onBASS_ChannelAttributes("samplerate");
                    } else {
                        button.setText("SampleRate: " + String.valueOf(Math.round(AuxEngine.bass_channelinfo.freq + value * 2500)) + " Hz");
                        AuxEngine.ChannelAttributes[1] = (float) Math.floor(value * 2500);
                        AuxEngine.onBASS_ChannelAttributes("samplerate");
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                sliderindex = 2 ;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        barpitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  // On Pitch SeekBar Moved
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same mapping as the sample rate slider, scaled to semitones: progress 75 gives
                // 0.5, stored as 5 and shown as "Pitch: 5 Semitones"; progress 25 gives -5.
                float value = -1 * (0.5f - ((float) progress / 100)) * 2f;
                if (value > 0) {
                    button.setText("Pitch: " + String.valueOf(Math.round(value * 10)) + " Semitones");
                    AuxEngine.ChannelAttributes[0] = value * 10;
                    AuxEngine.onBASS_ChannelAttributes("pitch");
                } else if (value == 0) {
                    button.setText("Pitch: " + String.valueOf(0) + " Semitones");
                    AuxEngine.ChannelAttributes[0] = 0f;
                    AuxEngine.onBASS_ChannelAttributes("pitch");
                } else {
                    button.setText("Pitch: " + String.valueOf(Math.round(value * 10)) + " Semitones");
                    AuxEngine.ChannelAttributes[0] = value * 10;
                    AuxEngine.onBASS_ChannelAttributes("pitch");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                sliderindex = 3 ;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        barbalance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  // On Balance SeekBar Moved
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The sign is opposite to the other sliders: progress 25 gives 0.5, shown as
                // "Right Balance: 50%", and progress 100 gives -1, shown as "Left Balance: 100%".
                float value = (0.5f - ((float) progress / 100)) * 2f;
                AuxEngine.ChannelAttributes[2] = value;
                AuxEngine.onBASS_ChannelAttributes("balance");
                if (value > 0) {
                    button.setText("Right Balance: " + String.valueOf(Math.round(value * 100)) + "%");
                } else if (value == 0) {
                    button.setText("Center Balance");
                } else {
                    button.setText("Left Balance: " + String.valueOf(Math.round(-100 * value)) + "%");
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                sliderindex = 1 ;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        barvol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  // On Volume SeekBar Moved
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps directly to a 0 to 1 volume, so progress 80 stores 0.8.
                AuxEngine.ChannelAttributes[3] =((float)progress/100);
                AuxEngine.onBASS_ChannelAttributes("vol");
                button.setText("Volume: " + String.valueOf(progress) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                sliderindex=0;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

        // Listeners are attached first, so each restored value that changes a slider is sent back
        // to AuxEngine and shown on the button. Each bar gets the position of its stored value; a
        // pitch of 5 gives progress 75.
        barpitch.setProgress(Math.round((1 + AuxEngine.ChannelAttributes[0] / 10) * 50));
        // Inverse of the sample rate mapping: a stored offset of -1250 Hz gives progress 25.
        barsamplerate.setProgress(Math.round((1 + AuxEngine.ChannelAttributes[1] / 2500) * 50));
        // Inverse of the reversed balance mapping: a stored 0.5 gives 100 - 75, which is progress
        // 25, and this maps forward to 0.5 again.
        barbalance.setProgress(100 - Math.round((1 + AuxEngine.ChannelAttributes[2]) * 50));
        // A stored volume of 0.8 gives progress 80.
        barvol.setProgress(Math.round(AuxEngine.ChannelAttributes[3]*100));
        return view;
    }
}
