/*
 * Shows an equalizer screen that edits settings held in static fields of AuxEngine: ten band gains
 * in eqGain, a linear preamp factor in preAmp, and the EQEnabled flag. A band change is always
 * made in two steps: write eqGain[i], then call EqualizerEvents(i) with the same index. After
 * that, the horizontal band list is rebuilt by setting a new EqualizerAdapter on the RecyclerView.
 * The preamp moves between three forms: seek bar progress 0..100, whole dB from -10 to +10, and
 * the linear factor that BASS_FX converts to and from. One static label, txtinfos, reports the
 * latest change, and the static setTextValue writes it as well, so the label is cleared when its
 * view is destroyed.
 */
package com.ixnovel.jk.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnovel.jk.Adapters.EqualizerAdapter;
import com.ixnovel.jk.R;
import com.ixnovel.jk.Views.vSeek;
import com.ixnovel.jk.services.AuxEngine;
import com.un4seen.bass.BASS_FX;

/**
 * The settings this fragment edits are static fields of AuxEngine, not fields of the fragment, so
 * they outlive this instance and its views.
 */
public class EqualizerFragment extends Fragment {
    /**
     * The private preferences file opened in onCreate. Because it is public, other classes can
     * open the same file by this name.
     */
    public final static String MyPREFERENCES = "AuxPrefs";
    /**
     * The switch in this fragment's view.
     */
    public SwitchCompat switchCompat;
    /**
     * Static so that the static setTextValue can reach it. It is null until onCreateView has run
     * and again after that view is destroyed; in between it holds the label of the latest view.
     */
    private static TextView txtinfos;
    /**
     * Each preset and bulk-gain button replaces this list's adapter rather than updating single
     * rows.
     */
    RecyclerView recyclerView;
    SharedPreferences sharedPref;
    /**
     * Its progress 0..100 stands for -10..+10 dB in steps of 5 progress per dB.
     */
    private vSeek seekPreAmp;

    public EqualizerFragment() {
        // Required empty public constructor
    }


    /**
     * Returns a new fragment with no arguments bundle set.
     */
    public static EqualizerFragment newInstance(String param1, String param2) {
        EqualizerFragment fragment = new EqualizerFragment();


        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getContext() is available here because onCreate runs after the fragment is attached.
        sharedPref = getContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_equalizer, container, false);
        switchCompat = view.findViewById(R.id.eqswitch);
        // This listener is set before the call to setChecked near the end of this method. If the
        // saved EQEnabled differs from the layout's initial state, that call runs this code once,
        // which restores the button text and label. If the states match, the listener is not
        // called and the layout's own text stays.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setText("Disable");
                    if (txtinfos != null) txtinfos.setText("Equalizer: Enabled");
                    // The flag is written before SetupEq runs, so SetupEq sees the new value.
                    AuxEngine.EQEnabled = true;
                    AuxEngine.SetupEq();
                } else {
                    buttonView.setText("Enable");
                    if (txtinfos != null) txtinfos.setText("Equalizer: Disabled");
                    AuxEngine.EQEnabled = false;
                    AuxEngine.SetupEq();
                }

            }
        });
        seekPreAmp = view.findViewById(R.id.SeekPreAmp);

        // Assigning the static field means the newest view's label replaces any older one. This
        // happens before setChecked below, so the switch callback can already write to it.
        txtinfos = view.findViewById(R.id.txtinfos);
        ImageButton btnmenu = view.findViewById(R.id.btnmenu);
        btnmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the menu button. Its items come from R.menu.popupeq and
                // are matched by id below.
                PopupMenu popup = new PopupMenu(getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popupeq, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // handled stays false for any id not listed, so that click is reported as
                        // not consumed.
                        boolean handled = false;
                        switch (item.getItemId()) {
                            case R.id.menu_default:
                                handled = true;
                                preset_default();
                                break;

                            case R.id.menu_fullbass:
                                preset_fullbass();
                                handled = true;
                                break;
                            case R.id.menu_basstreble:
                                handled = true;
                                preset_basstreble();
                                break;

                            case R.id.menu_fulltreble:
                                handled = true;
                                preset_fulltreble();
                                break;
                            case R.id.menu_pop:
                                handled = true;
                                preset_pop();
                                break;

                            case R.id.menu_rock:
                                handled = true;
                                preset_rock();
                                break;
                            case R.id.menu_soft:
                                handled = true;
                                preset_soft();
                                break;

                            case R.id.menu_dance:
                                handled = true;
                                preset_dance();
                                break;
                            case R.id.menu_speakers:
                                handled = true;
                                preset_speakers();
                                break;

                            case R.id.menu_subwoofer:
                                handled = true;
                                preset_subwoofer();
                                break;
                            case R.id.menu_club:
                                handled = true;
                                preset_club();
                                break;
                        }
                        return handled;
                    }
                });

                popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu menu) {
                        menu.dismiss();
                    }
                });

                popup.show();
            }
        });


        recyclerView = view.findViewById(R.id.recyclereq);
        // Bands scroll sideways, from first to last, not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        Button btn10 = view.findViewById(R.id.btn10);
        Button btn0 = view.findViewById(R.id.btn0);
        Button btnm10 = view.findViewById(R.id.btnm10);

        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indexes 0 to 9 inclusive cover ten bands, so eqGain must hold at least ten
                // entries.
                for (int i = 0; i <= 9; i++) {
                    AuxEngine.eqGain[i] = 0f;
                    AuxEngine.EqualizerEvents(i);
                }
                // A new adapter is set so the rows are rebuilt from the gains just written.
                recyclerView.setAdapter(new EqualizerAdapter());
                // Progress 50 maps to 0 dB in onProgressChanged. Setting progress from code
                // reports fromUser as false, so that listener skips it, and preAmp is therefore
                // set explicitly on the next lines.
                seekPreAmp.setProgress(50);
                // 0 dB converts to a linear gain of 1.0.
                int val = 0;
                AuxEngine.preAmp = (float) BASS_FX.BASS_BFX_dB2Linear(val);

                setTextValuePreAmp(val);
            }
        });
        btn10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i <= 9; i++) {
                    AuxEngine.eqGain[i] = 10f;
                    AuxEngine.EqualizerEvents(i);
                }
                recyclerView.setAdapter(new EqualizerAdapter());
                // Progress 100 is the +10 dB end of the seek bar mapping.
                seekPreAmp.setProgress(100);
                int val = 10;
                AuxEngine.preAmp = (float) BASS_FX.BASS_BFX_dB2Linear(val);
                setTextValuePreAmp(val);
            }
        });
        btnm10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i <= 9; i++) {
                    AuxEngine.eqGain[i] = -10f;
                    AuxEngine.EqualizerEvents(i);
                }
                recyclerView.setAdapter(new EqualizerAdapter());
                // Progress 0 is the -10 dB end of the seek bar mapping.
                seekPreAmp.setProgress(0);
                int val = -10;
                AuxEngine.preAmp = (float) BASS_FX.BASS_BFX_dB2Linear(val);
                setTextValuePreAmp(val);
            }
        });
        seekPreAmp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only drags by the user change preAmp. The button handlers and the restore at the
                // end of onCreateView also set progress, but they pass false here and set preAmp
                // themselves.
                if (fromUser) {
                    // map progress 0..100 to -10..+10 dB
                    int val = Math.round((0.5f - (progress / 100f)) * 2f * -10f);
                    // The whole dB value is turned into a linear factor. For example, 0 dB gives
                    // 1.0 and -10 dB gives about 0.316.
                    AuxEngine.preAmp = (float) BASS_FX.BASS_BFX_dB2Linear(val);
                    setTextValuePreAmp(val);


                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The first adapter shows the band gains currently in AuxEngine.eqGain.
        EqualizerAdapter equalizerAdapter = new EqualizerAdapter();
        recyclerView.setAdapter(equalizerAdapter);

        // This restores the switch from the engine's flag and may trigger the listener above,
        // which calls SetupEq again with the same value.
        switchCompat.setChecked(AuxEngine.EQEnabled);
        // This is the inverse of the mapping in onProgressChanged: (dB + 10) * 5. For example, -4
        // dB gives 30 and 0 dB gives 50. It is rounded, as the float preAmp can come back just
        // under a whole dB. A preAmp outside ±10 dB would give progress outside 0..100.
        seekPreAmp.setProgress((int) Math.round((BASS_FX.BASS_BFX_Linear2dB(AuxEngine.preAmp) + 10) * 5));


        return view;
    }


    /**
     * position is zero-based but displayed one-based, and it must index into eqfCenter. Gains are
     * rounded half up, so -2.6 shows as -3 and -2.5 shows as -2. While no view holds txtinfos,
     * nothing is shown.
     */
    public static void setTextValue(int position, float values) {
        String text = "Band: " + String.valueOf(position + 1) + " Freq: " + String.valueOf(Math.round(AuxEngine.eqfCenter[position])) + "Hz Gain: " + String.valueOf(Math.round(values)) + "db";
        if (txtinfos != null) txtinfos.setText(text);
    }

    /**
     * Callers pass whole dB values, so the rounding leaves them as they are; -4, for example,
     * shows as "PreAmp Gain: -4 db". Like setTextValue, it writes nothing while txtinfos is null.
     */
    private void setTextValuePreAmp(double values) {
        String text = "PreAmp Gain: " + String.valueOf(Math.round(values) + " db");
        if (txtinfos != null) txtinfos.setText(text);
    }


    /**
     * This and the following lifecycle overrides only call the superclass; no engine setting is
     * saved or released in them.
     */
    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // getView() still returns this fragment's view while onDestroyView runs. The identity
        // check clears the static label only if it is still this view's label, so a label that a
        // newer view has installed is kept.
        if (txtinfos == getView().findViewById(R.id.txtinfos)) txtinfos = null;
    }

    /**
     * Like the "0" button but without touching the preamp. No preset changes preAmp or the seek
     * bar.
     */
    private void preset_default() {
        for (int i = 0; i <= 9; i++) {
            AuxEngine.eqGain[i] = 0f;
            AuxEngine.EqualizerEvents(i);
        }
        recyclerView.setAdapter(new EqualizerAdapter());

    }

    /**
     * Each preset below writes all ten bands explicitly, so no gain from an earlier choice is left
     * behind. Every preset value lies within the -10..+10 range the buttons use. This one raises
     * bands 0 and 1 to +10 and sets the rest to 0.
     */
    private void preset_fullbass() {
        AuxEngine.eqGain[0] = 10f;
        AuxEngine.EqualizerEvents(0);

        AuxEngine.eqGain[1] = 10f;
        AuxEngine.EqualizerEvents(1);

        AuxEngine.eqGain[2] = 0f;
        AuxEngine.EqualizerEvents(2);

        AuxEngine.eqGain[3] = 0f;
        AuxEngine.EqualizerEvents(3);

        AuxEngine.eqGain[4] = 0f;
        AuxEngine.EqualizerEvents(4);

        AuxEngine.eqGain[5] = 0f;
        AuxEngine.EqualizerEvents(5);

        AuxEngine.eqGain[6] = 0f;
        AuxEngine.EqualizerEvents(6);

        AuxEngine.eqGain[7] = 0f;
        AuxEngine.EqualizerEvents(7);

        AuxEngine.eqGain[8] = 0f;
        AuxEngine.EqualizerEvents(8);

        AuxEngine.eqGain[9] = 0f;
        AuxEngine.EqualizerEvents(9);
        recyclerView.setAdapter(new EqualizerAdapter());
    }

    /**
     * Raises both ends, bands 0, 1, 8 and 9, to +10 and leaves the middle six at 0.
     */
    private void preset_basstreble() {
        AuxEngine.eqGain[0] = 10f;
        AuxEngine.EqualizerEvents(0);

        AuxEngine.eqGain[1] = 10f;
        AuxEngine.EqualizerEvents(1);

        AuxEngine.eqGain[2] = 0f;
        AuxEngine.EqualizerEvents(2);

        AuxEngine.eqGain[3] = 0f;
        AuxEngine.EqualizerEvents(3);

        AuxEngine.eqGain[4] = 0f;
        AuxEngine.EqualizerEvents(4);

        AuxEngine.eqGain[5] = 0f;
        AuxEngine.EqualizerEvents(5);

        AuxEngine.eqGain[6] = 0f;
        AuxEngine.EqualizerEvents(6);

        AuxEngine.eqGain[7] = 0f;
        AuxEngine.EqualizerEvents(7);

        AuxEngine.eqGain[8] = 10f;
        AuxEngine.EqualizerEvents(8);

        AuxEngine.eqGain[9] = 10f;
        AuxEngine.EqualizerEvents(9);
        recyclerView.setAdapter(new EqualizerAdapter());
    }

    /**
     * Only bands 8 and 9 are raised to +10. Bands 0 and 1 are set to 0, unlike preset_basstreble.
     */
    private void preset_fulltreble() {
        AuxEngine.eqGain[0] = 0f;
        AuxEngine.EqualizerEvents(0);

        AuxEngine.eqGain[1] = 0f;
        AuxEngine.EqualizerEvents(1);

        AuxEngine.eqGain[2] = 0f;
        AuxEngine.EqualizerEvents(2);

        AuxEngine.eqGain[3] = 0f;
        AuxEngine.EqualizerEvents(3);

        AuxEngine.eqGain[4] = 0f;
        AuxEngine.EqualizerEvents(4);

        AuxEngine.eqGain[5] = 0f;
        AuxEngine.EqualizerEvents(5);

        AuxEngine.eqGain[6] = 0f;
        AuxEngine.EqualizerEvents(6);

        AuxEngine.eqGain[7] = 0f;
        AuxEngine.EqualizerEvents(7);

        AuxEngine.eqGain[8] = 10f;
        AuxEngine.EqualizerEvents(8);

        AuxEngine.eqGain[9] = 10f;
        AuxEngine.EqualizerEvents(9);
        recyclerView.setAdapter(new EqualizerAdapter());
    }

    /**
     * Lifts bands 1 to 4 by +1 or +2 and cuts band 0 and bands 5 to 9, mostly by -2.
     */
    private void preset_pop() {
        AuxEngine.eqGain[0] = -2f;
        AuxEngine.EqualizerEvents(0);

        AuxEngine.eqGain[1] = 1f;
        AuxEngine.EqualizerEvents(1);

        AuxEngine.eqGain[2] = 2f;
        AuxEngine.EqualizerEvents(2);

        AuxEngine.eqGain[3] = 2f;
        AuxEngine.EqualizerEvents(3);

        AuxEngine.eqGain[4] = 1f;
        AuxEngine.EqualizerEvents(4);

        AuxEngine.eqGain[5] = -1f;
        AuxEngine.EqualizerEvents(5);

        AuxEngine.eqGain[6] = -2f;
        AuxEngine.EqualizerEvents(6);

        AuxEngine.eqGain[7] = -2f;
        AuxEngine.EqualizerEvents(7);

        AuxEngine.eqGain[8] = -2f;
        AuxEngine.EqualizerEvents(8);

        AuxEngine.eqGain[9] = -2f;
        AuxEngine.EqualizerEvents(9);
        recyclerView.setAdapter(new EqualizerAdapter());

    }

    /**
     * Cuts bands 2 to 4 (-2, -3, -2) and boosts both ends, with the upper bands up to +4.
     */
    private void preset_rock() {
        AuxEngine.eqGain[0] = 3f;
        AuxEngine.EqualizerEvents(0);

        AuxEngine.eqGain[1] = 2f;
        AuxEngine.EqualizerEvents(1);

        AuxEngine.eqGain[2] = -2f;
        AuxEngine.EqualizerEvents(2);

        AuxEngine.eqGain[3] = -3f;
        AuxEngine.EqualizerEvents(3);

        AuxEngine.eqGain[4] = -2f;
        AuxEngine.EqualizerEvents(4);

        AuxEngine.eqGain[5] = 2f;
        AuxEngine.EqualizerEvents(5);

        AuxEngine.eqGain[6] = 3f;
        AuxEngine.EqualizerEvents(6);

        AuxEngine.eqGain[7] = 4f;
        AuxEngine.EqualizerEvents(7);

        AuxEngine.eqGain[8] = 4f;
        AuxEngine.EqualizerEvents(8);

        AuxEngine.eqGain[9] = 4f;
        AuxEngine.EqualizerEvents(9);
        recyclerView.setAdapter(new EqualizerAdapter());
    }

    /**
     * Bands 2 to 7 match preset_rock. The outer bands go higher, to +6 at bands 0 and 9.
     */
    private void preset_soft() {
        AuxEngine.eqGain[0] = 6f;
        AuxEngine.EqualizerEvents(0);

        AuxEngine.eqGain[1] = 5f;
        AuxEngine.EqualizerEvents(1);

        AuxEngine.eqGain[2] = -2f;
        AuxEngine.EqualizerEvents(2);

        AuxEngine.eqGain[3] = -3f;
        AuxEngine.EqualizerEvents(3);

        AuxEngine.eqGain[4] = -2f;
        AuxEngine.EqualizerEvents(4);

        AuxEngine.eqGain[5] = 2f;
        AuxEngine.EqualizerEvents(5);

        AuxEngine.eqGain[6] = 3f;
        AuxEngine.EqualizerEvents(6);

        AuxEngine.eqGain[7] = 4f;
        AuxEngine.EqualizerEvents(7);

        AuxEngine.eqGain[8] = 5f;
        AuxEngine.EqualizerEvents(8);

        AuxEngine.eqGain[9] = 6f;
        AuxEngine.EqualizerEvents(9);
        recyclerView.setAdapter(new EqualizerAdapter());
    }

    /**
     * Raises bands 0, 1, 8 and 9 (+6, +5, +5, +6) and keeps bands 2 to 7 flat at 0.
     */
    private void preset_dance() {
        AuxEngine.eqGain[0] = 6f;
        AuxEngine.EqualizerEvents(0);

        AuxEngine.eqGain[1] = 5f;
        AuxEngine.EqualizerEvents(1);

        AuxEngine.eqGain[2] = 0f;
        AuxEngine.EqualizerEvents(2);

        AuxEngine.eqGain[3] = 0f;
        AuxEngine.EqualizerEvents(3);

        AuxEngine.eqGain[4] = 0f;
        AuxEngine.EqualizerEvents(4);

        AuxEngine.eqGain[5] = 0f;
        AuxEngine.EqualizerEvents(5);

        AuxEngine.eqGain[6] = 0f;
        AuxEngine.EqualizerEvents(6);

        AuxEngine.eqGain[7] = 0f;
        AuxEngine.EqualizerEvents(7);

        AuxEngine.eqGain[8] = 5f;
        AuxEngine.EqualizerEvents(8);

        AuxEngine.eqGain[9] = 6f;
        AuxEngine.EqualizerEvents(9);
        recyclerView.setAdapter(new EqualizerAdapter());
    }

    /**
     * Cuts the low bands hardest, -10 at bands 0 and 1, easing through -6 and -4 to 0 from band 5
     * up.
     */
    private void preset_speakers() {
        AuxEngine.eqGain[0] = -10f;
        AuxEngine.EqualizerEvents(0);

        AuxEngine.eqGain[1] = -10f;
        AuxEngine.EqualizerEvents(1);

        AuxEngine.eqGain[2] = -6f;
        AuxEngine.EqualizerEvents(2);

        AuxEngine.eqGain[3] = -6f;
        AuxEngine.EqualizerEvents(3);

        AuxEngine.eqGain[4] = -4f;
        AuxEngine.EqualizerEvents(4);

        AuxEngine.eqGain[5] = 0f;
        AuxEngine.EqualizerEvents(5);

        AuxEngine.eqGain[6] = 0f;
        AuxEngine.EqualizerEvents(6);

        AuxEngine.eqGain[7] = 0f;
        AuxEngine.EqualizerEvents(7);

        AuxEngine.eqGain[8] = 0f;
        AuxEngine.EqualizerEvents(8);

        AuxEngine.eqGain[9] = 0f;
        AuxEngine.EqualizerEvents(9);
        recyclerView.setAdapter(new EqualizerAdapter());
    }

    /**
     * Boosts bands 0 to 3 (+10, +10, +5, +2) and cuts bands 4 to 9 to -10.
     */
    private void preset_subwoofer() {
        AuxEngine.eqGain[0] = 10f;
        AuxEngine.EqualizerEvents(0);

        AuxEngine.eqGain[1] = 10f;
        AuxEngine.EqualizerEvents(1);

        AuxEngine.eqGain[2] = 5f;
        AuxEngine.EqualizerEvents(2);

        AuxEngine.eqGain[3] = 2f;
        AuxEngine.EqualizerEvents(3);

        AuxEngine.eqGain[4] = -10f;
        AuxEngine.EqualizerEvents(4);

        AuxEngine.eqGain[5] = -10f;
        AuxEngine.EqualizerEvents(5);

        AuxEngine.eqGain[6] = -10f;
        AuxEngine.EqualizerEvents(6);

        AuxEngine.eqGain[7] = -10f;
        AuxEngine.EqualizerEvents(7);

        AuxEngine.eqGain[8] = -10f;
        AuxEngine.EqualizerEvents(8);

        AuxEngine.eqGain[9] = -10f;
        AuxEngine.EqualizerEvents(9);
        recyclerView.setAdapter(new EqualizerAdapter());
    }

    /**
     * Raises bands 0 to 6 by +2 or +3 and leaves bands 7 to 9 at 0.
     */
    private void preset_club() {
        AuxEngine.eqGain[0] = 3f;
        AuxEngine.EqualizerEvents(0);

        AuxEngine.eqGain[1] = 3f;
        AuxEngine.EqualizerEvents(1);

        AuxEngine.eqGain[2] = 2f;
        AuxEngine.EqualizerEvents(2);

        AuxEngine.eqGain[3] = 3f;
        AuxEngine.EqualizerEvents(3);

        AuxEngine.eqGain[4] = 3f;
        AuxEngine.EqualizerEvents(4);

        AuxEngine.eqGain[5] = 3f;
        AuxEngine.EqualizerEvents(5);

        AuxEngine.eqGain[6] = 2f;
        AuxEngine.EqualizerEvents(6);

        AuxEngine.eqGain[7] = 0f;
        AuxEngine.EqualizerEvents(7);

        AuxEngine.eqGain[8] = 0f;
        AuxEngine.EqualizerEvents(8);

        AuxEngine.eqGain[9] = 0f;
        AuxEngine.EqualizerEvents(9);
        recyclerView.setAdapter(new EqualizerAdapter());
    }
}
