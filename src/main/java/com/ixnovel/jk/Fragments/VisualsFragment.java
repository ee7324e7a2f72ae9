/*
 * Hosts an AnalyzerGl view and keeps it paused or running to match the audio engine's state. The
 * state is read each time a PlayerStatesEvents local broadcast arrives while the fragment is
 * resumed. The static setters push each visual setting to the current view when there is one. They
 * also store the value in AuxEngine.VisualsValues, so settings made with no view still count
 * later. When the view calls onReady, the stored mode and its two values are applied and the state
 * is checked.
 */
package com.ixnovel.jk.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovel.jk.R;
import com.ixnovel.jk.Views.AnalyzerGl;
import com.ixnovel.jk.services.AuxEngine;

@SuppressWarnings("ALL")
public class VisualsFragment extends Fragment implements AnalyzerGl.readyListener {
    public VisualsFragment() {}
    /**
     * Static so the static setters can reach the current view; it is null until onCreateView runs
     * and again once that view is destroyed.
     */
    private static AnalyzerGl analyzer;

    public static VisualsFragment newInstance(String param1, String param2) {
        VisualsFragment fragment = new VisualsFragment();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visuals, container, false);
        analyzer =(AnalyzerGl) view.findViewById(R.id.specMain);
        analyzer.setReadyListener(this);
        // Starts paused; onReady and checkStates decide whether it runs.
        analyzer.Paused = true;
        return view;
    }


    public void onPlayerStates(){
        checkStates();
    }

    /**
     * Only audio_playing unpauses and starts the view; stopped, paused and stalled pause it, and
     * any other state leaves it as it is.
     */
    private void checkStates(){


        if(AuxEngine.isState("audio_playing")){
            analyzer.Paused = false;
            analyzer.Starts();
        }
        else if(AuxEngine.isState("audio_stopped")){
            analyzer.Paused = true;
        }
        else if(AuxEngine.isState("audio_paused")){
            analyzer.Paused = true;
        }
        else if(AuxEngine.isState("audio_stalled")){
            analyzer.Paused = true;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver lives only between onResume and onPause, so state broadcasts sent while the
        // fragment is in the background are not seen.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,new IntentFilter("PlayerStatesEvents"));
    }
    @Override
    public void onPause() {
        super.onPause();
        // Stops the view whatever the engine state, before broadcasts stop arriving.
        analyzer.pause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static reference only if it still points at this fragment's view, so a view
        // set by a newer instance is left in place.
        if (analyzer == getView().findViewById(R.id.specMain)) analyzer = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (analyzer != null) analyzer.removeCallbacks(null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){

                switch (intent.getAction()){
                    case "PlayerStatesEvents":
                        onPlayerStates();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Before switching, each mode re-applies its own pair of stored values: mode 0 uses slots 0
     * and 1, mode 1 uses slots 2 and 3, and mode 2 uses slots 4 and 5. Other modes switch without
     * re-applying anything.
     */
    public static void setVMode(int mode){

        if (analyzer!=null){

            switch (mode){
                case 0:
                    setUpdate(AuxEngine.VisualsValues[0]);
                    setSeparation(AuxEngine.VisualsValues[1]);
                    break;
                case 1:
                    setFFTDecay(AuxEngine.VisualsValues[2]);
                    setFFTdb(AuxEngine.VisualsValues[3]);
                    break;
                case 2:
                    setVuDecay(AuxEngine.VisualsValues[4]);
                    setdb(AuxEngine.VisualsValues[5]);
                    break;
                default:
                    break;

            }

            analyzer.setMode(mode);

        }
    }
    public static void setFFTDecay(float rate){
        if (analyzer!=null){
            analyzer.setBarFallDelayFFT(rate);
        }
        // The cast drops the fraction, so 3.7 is stored as 3 and comes back as 3 in setVMode.
        AuxEngine.VisualsValues[2]=(int)rate;
    }

    public static void setVuDecay(float rate){
        if (analyzer!=null){
            analyzer.setBarFallDelay(rate);
        }
        AuxEngine.VisualsValues[4]=(int)rate;
    }

    public static void setUpdate(int val){
        if (analyzer!=null){
            // Integer arithmetic: val 25 gives 25*2/10+2 = 7, while any val from 0 to 4 gives 2.
            analyzer.setWaveFormUpdate(val * 2 / 10 + 2);
        }

        AuxEngine.VisualsValues[0]=val;
    }
    public static void setFFTdb(int val){
        if (analyzer!=null){
            analyzer.setMinDBValueFFT(val);
        }

        AuxEngine.VisualsValues[3]=val;
    }
    public static void setdb(int val){
        if (analyzer!=null){
           analyzer.setMinDBValue(val);
        }

        AuxEngine.VisualsValues[5]=val;
    }
    public static void setSeparation(int val){
        if (analyzer!=null){
            // Stored as a whole number, passed on as a hundredth of it: 50 becomes 0.5.
            analyzer.setWaveFormSeparation((float)val/100f);
        }

        AuxEngine.VisualsValues[1]=val;
    }

    @Override
    public void onReady() {
        // Called through the listener set in onCreateView, so the stored settings reach a view
        // that is ready for them.
        analyzer.setMirrored(true);
        analyzer.setPercentage(60);
        setVMode(AuxEngine.VisualsMode);
        checkStates();
    }

}
