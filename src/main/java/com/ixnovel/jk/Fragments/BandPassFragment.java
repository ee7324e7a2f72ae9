/*
 * Shows the bandpass controls, and all filter state lives in static AuxEngine fields. The switch
 * sets AuxEngine.BandPassEnabled and then calls AuxEngine.SetupBandPass. A three-column grid is
 * filled by BandPassAdapter. A popup menu sets AuxEngine.BandPassFilter to 0, 1 or 2 for the
 * low-pass, high-pass or band-pass item and then calls AuxEngine.BPEvents. The switch and the
 * label are static, so they refer to the widgets of the latest view.
 */
package com.ixnovel.jk.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixnovel.jk.Adapters.BandPassAdapter;
import com.ixnovel.jk.R;
import com.ixnovel.jk.services.AuxEngine;

public class BandPassFragment extends Fragment {
    public static SwitchCompat switchCompat;
    private static TextView txtinfos;

    /**
     * Both parameters are ignored; a bare instance is returned.
     */
    public static BandPassFragment newInstance(String param1, String param2) {
        BandPassFragment fragment = new BandPassFragment();
        return fragment;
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

        switchCompat = (SwitchCompat)view.findViewById(R.id.eqswitch);
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Each branch updates the button text, the label and BandPassEnabled, and only
                // then calls SetupBandPass.
                if (isChecked) {
                    buttonView.setText("Disable");
                    txtinfos.setText("Bandpass: Enabled");
                    AuxEngine.BandPassEnabled = true;
                    AuxEngine.SetupBandPass();

                } else {
                    buttonView.setText("Enable");
                    txtinfos.setText("Bandpass: Disabled");
                    AuxEngine.BandPassEnabled = false;
                    AuxEngine.SetupBandPass();
                }

            }
        });

        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recyclerlimiter);
        // Three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        recyclerView.setAdapter(new BandPassAdapter(getContext()));
        // This default label covers the case where the setChecked below leaves the state
        // unchanged, which does not fire the listener. When setChecked does change the state, the
        // listener runs and overwrites this label.
        txtinfos.setText("Bandpass: Disabled");

        switchCompat.setChecked(AuxEngine.BandPassEnabled);

        ImageButton btnmenu = (ImageButton)view.findViewById(R.id.btnmenu);
        btnmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A new popup is built on every click, anchored to the pressed button.
                PopupMenu popup = new PopupMenu(getContext(), v);
                //Inflating the Popup using xml file with menu
                popup.getMenuInflater()
                        .inflate(R.menu.popupbandpass, popup.getMenu());
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        // Any item id other than the three filter entries leaves this false, so
                        // the click is reported as not consumed.
                        boolean handled = false;
                        switch (item.getItemId()) {
                            case R.id.menu_lowpass:
                                handled = true;
                                // In every case BandPassFilter is assigned before BPEvents is
                                // called: 0 for the low-pass item, 1 for high-pass and 2 for
                                // band-pass.
                                AuxEngine.BandPassFilter = 0;
                                AuxEngine.BPEvents();
                                break;
                            case R.id.menu_highpass:
                                handled = true;
                                AuxEngine.BandPassFilter = 1;
                                AuxEngine.BPEvents();
                                break;
                            case R.id.menu_bandpass:
                                handled = true;
                                AuxEngine.BandPassFilter = 2;
                                AuxEngine.BPEvents();
                                break;
                        }
                        return handled;
                    }

                });

                popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu menu) {
                        // Runs after the popup has started to close, on the menu passed in.
                        menu.dismiss();
                    }
                });
                popup.show();
            }
        });

        return view;

    }
}
