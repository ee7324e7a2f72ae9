/*
 * Supplies the pages of a controls pager. Positions 0 to 3 give new switches, controls, sliders
 * and visual-controls fragments, and the caller sets the page count. As a
 * FragmentStatePagerAdapter, it builds a new fragment each time getItem is called for a page.
 */
package com.ixnovel.jk.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixnovel.jk.Fragments.ControlsFragment;
import com.ixnovel.jk.Fragments.SlidersFragment;
import com.ixnovel.jk.Fragments.SwitchesFragment;
import com.ixnovel.jk.Fragments.VisualsControlFragment;

public class ViewPagerAdapterControls extends FragmentStatePagerAdapter {

    int NumbOfTabs;

    public ViewPagerAdapterControls(FragmentManager fm, int numbOfTabs) {

        super(fm);
        this.NumbOfTabs = numbOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        // Any position outside 0 to 3 returns null, so the tab count passed in must be at most 4.
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new SwitchesFragment();
                break;

            case 1:
                fragment = new ControlsFragment();
                break;

            case 2:
                fragment = new SlidersFragment();
                break;
            case 3:
                fragment = new VisualsControlFragment();
                break;
        }

        return fragment;

    }

    @Override
    public int getCount() {

        return NumbOfTabs;
    }
}
