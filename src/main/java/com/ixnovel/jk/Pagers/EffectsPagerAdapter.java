/*
 * Supplies a fragment-state pager with the limiter, equalizer and band pass effect pages and their
 * tab titles; the titles and the page count both come from the caller rather than from the switch
 * in getItem.
 */
package com.ixnovel.jk.Pagers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixnovel.jk.Fragments.BandPassFragment;
import com.ixnovel.jk.Fragments.EqualizerFragment;
import com.ixnovel.jk.Fragments.LimiterFragment;

public class EffectsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Indexed directly by page position in getPageTitle, so it needs at least NumbOfTabs entries.
     */
    CharSequence Titles[];
    int NumbOfTabs;

    public EffectsPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Position maps to page in a fixed order, 0 limiter, 1 equalizer, 2 band pass, and a fresh
        // fragment is built each time the pager asks for one.
        switch (position) {
            case 0:
                fragment = new LimiterFragment();
                break;
            case 1:
                fragment = new EqualizerFragment();
                break;
            case 2:
                fragment = new BandPassFragment();
                break;

        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }

}
