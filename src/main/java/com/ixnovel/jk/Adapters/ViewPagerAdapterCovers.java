/*
 * Supplies two pager pages: position 0 gives a new cover fragment and position 1 a new visuals
 * fragment, with the page count set by the caller.
 */
package com.ixnovel.jk.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixnovel.jk.Fragments.CoverFragment;
import com.ixnovel.jk.Fragments.VisualsFragment;

public class ViewPagerAdapterCovers extends FragmentStatePagerAdapter {

    int NumbOfTabs;

    public ViewPagerAdapterCovers(FragmentManager fm, int numbOfTabs) {

        super(fm);
        this.NumbOfTabs = numbOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        // Positions past 1 return null, so numbOfTabs must be at most 2.
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new CoverFragment();
                break;

            case 1:
                fragment = new VisualsFragment();
                break;

        }

        return fragment;

    }

    @Override
    public int getCount() {

        return NumbOfTabs;
    }
}
