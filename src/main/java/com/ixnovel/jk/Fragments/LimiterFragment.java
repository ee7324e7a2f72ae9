/*
 * Controls an audio limiter with a switch that sets AuxEngine.LimiterEnabled and calls
 * AuxEngine.SetupLimiter, and shows a three-column grid of limiter settings from LimiterAdapter.
 * An overflow menu loads a fixed set of five values into AuxEngine.limiterParams, calls
 * AuxEngine.LimiterEvents and installs a fresh adapter so the grid is rebuilt.
 */
package com.ixnovel.jk.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixnovel.jk.Adapters.LimiterAdapter;
import com.ixnovel.jk.R;
import com.ixnovel.jk.services.AuxEngine;

public class LimiterFragment extends Fragment{

    /**
     * Public and static, so code holding no fragment reference can reach the switch of the view
     * created most recently.
     */
    public static SwitchCompat switchCompat;
    private static TextView txtinfos;
    public static LimiterFragment newInstance() {
        return new LimiterFragment();
    }
    public LimiterFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_limiter, container, false);
        txtinfos = (TextView) view.findViewById(R.id.txtinfos);
        switchCompat = (SwitchCompat) view.findViewById(R.id.eqswitch);
        // Both branches set the engine flag before calling SetupLimiter, so the setup call sees
        // the new state.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setText("Disable");
                    txtinfos.setText("Limiter: Enabled");
                    AuxEngine.LimiterEnabled = true;
                    AuxEngine.SetupLimiter();
                } else {
                    buttonView.setText("Enable");
                    txtinfos.setText("Limiter: Disabled");
                    AuxEngine.LimiterEnabled = false;
                    AuxEngine.SetupLimiter();
                }
            }
        });
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerlimiter);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(new LimiterAdapter());
        // Set before the switch is synced: when the limiter is off and the switch is already
        // unchecked, no change event fires, and this line supplies the label.
        txtinfos.setText("Limiter: Disabled");
        // The listener is already attached, so when the stored flag is true this call runs the
        // enable branch, which relabels the switch and calls SetupLimiter again.
        switchCompat.setChecked(AuxEngine.LimiterEnabled);
        ImageButton btnmenu = (ImageButton) view.findViewById(R.id.btnmenu);
        btnmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popuplimiter, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        AuxEngine.limiterParams=new Float[]{1.0f, 1000.0f, -10.0f, 4.0f, 0.0f};
                        AuxEngine.LimiterEvents();
                        // A new adapter replaces the old one so the grid is rebuilt after the
                        // reset values are in place.
                        recyclerView.setAdapter(new LimiterAdapter());
                        return true;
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
        return view;
    }
}
