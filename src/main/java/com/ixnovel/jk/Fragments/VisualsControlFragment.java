/*
 * Builds a horizontal settings list for the current visuals mode and a radio group to switch
 * modes. A switch writes AuxEngine.VisualsMode, tells VisualsFragment and replaces the adapter, so
 * the list shows the new mode's settings from the shared VisualsValues.
 */
package com.ixnovel.jk.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.ixnovel.jk.Adapters.VisualsControlAdapter;
import com.ixnovel.jk.R;
import com.ixnovel.jk.services.AuxEngine;

/**
 * Chooses the visual (0 wave, 1 FFT, 2 VU) and shows that visual's settings.
 */
public class VisualsControlFragment extends Fragment {
    /**
     * The array position is the mode number, so radio ids map to modes 0..2, and
     * AuxEngine.VisualsMode must stay in that range to index it.
     */
    private static final int[] modeIds = {R.id.radiowave, R.id.radiofft, R.id.radiovu};
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visuals_control, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclervisuals);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new VisualsControlAdapter(AuxEngine.VisualsMode, AuxEngine.VisualsValues));
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radiovisuals);
        // Checked before the listener is attached, so restoring the saved mode does not run the
        // change handler.
        radioGroup.check(modeIds[AuxEngine.VisualsMode]);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checkedId that matches no entry, such as -1 when the group is cleared, changes
                // nothing.
                for (int mode = 0; mode < modeIds.length; mode++) {
                    if (modeIds[mode] == checkedId) {
                        AuxEngine.VisualsMode = mode;
                        VisualsFragment.setVMode(mode);
                        recyclerView.setAdapter(new VisualsControlAdapter(mode, AuxEngine.VisualsValues));
                    }
                }
            }
        });
        return view;
    }
}
