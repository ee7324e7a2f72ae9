/*
 * Shows four labelled switches for the engine's effect flags, backed by one Boolean array. The
 * array is refilled from AuxEngine's static fields when the view is built, on resume, and whenever
 * the adapter reports a full data change.
 */
package com.ixnovel.jk.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovel.jk.Adapters.SwitchesAdapter;
import com.ixnovel.jk.R;
import com.ixnovel.jk.services.AuxEngine;

/**
 * The effect switches. The adapter shows the flags array it was given, so the array is refreshed
 * from the engine before every redraw.
 */
public class SwitchesFragment extends Fragment {
    private final CharSequence[] labels = {"Limiter", "Equalizer", "BandPass", "Mono"};
    /**
     * Elements start null and are overwritten in place, never replaced, because the adapter was
     * handed this array; flags[i] belongs to labels[i].
     */
    private final Boolean[] flags = new Boolean[4];
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_switches, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerswitches);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Filled before the adapter exists, so its first bind sees values rather than nulls.
        readFlags();
        final SwitchesAdapter adapter = new SwitchesAdapter(getContext(), labels, flags);
        // onChanged fires on notifyDataSetChanged, so a full refresh rereads the engine first;
        // item-range notifications do not reach it.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                readFlags();
            }
        });
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        readFlags();
        if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void readFlags() {
        flags[0] = AuxEngine.LimiterEnabled;
        flags[1] = AuxEngine.EQEnabled;
        flags[2] = AuxEngine.BandPassEnabled;
        flags[3] = AuxEngine.MonoEnabled;
    }
}
