/*
 * Hosts three audio-effect pages (Limiter, Equalizer and BandPass) in a tabbed MyPager, opening on
 * the page given by the "position" extra. It reports a screen view to the analytics tracker on
 * creation and publishes itself in App.effects from onStart until onDestroy.
 */
package com.ixnovel.jk.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixnovel.jk.App.App;
import com.ixnovel.jk.App.AuxApplication;
import com.ixnovel.jk.Pagers.EffectsPagerAdapter;
import com.ixnovel.jk.Pagers.MyPager;
import com.ixnovel.jk.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class EffetcsActivity extends AppCompatActivity {

    /**
     * The page count passed to the adapter comes from Titles.length, so adding a title here adds a
     * page.
     */
    CharSequence[] Titles = {"Limiter", "Equalizer", "BandPass"};

    EffectsPagerAdapter adapter;
    MyPager pager;
    Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effetcs);
        adapter = new EffectsPagerAdapter(getSupportFragmentManager(), Titles, Titles.length);
        pager = (MyPager) findViewById(R.id.container);
        assert pager != null;
        pager.setAdapter(adapter);
        // A limit of 3 with three pages keeps every page alive, so moving between tabs does not
        // recreate the page fragments.
        pager.setOffscreenPageLimit(3);
        pager.setPagingEnabled(false);
        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        assert viewPagerTab != null;
        viewPagerTab.setViewPager(pager);
        Intent intent = getIntent();
        // Without the extra, the screen opens on page 0, Limiter; ViewPager clamps values outside
        // 0..2 to the nearest page.
        int position = intent.getIntExtra("position", 0);
        pager.setCurrentItem(position);

        AuxApplication application = (AuxApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("effects");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onBackPressed() {
        // Calls finish() directly instead of the default back handling.
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // App.effects is set on every start but cleared only in onDestroy, so it still points here
        // while the activity is stopped.
        App.effects = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.effects = null;
    }
}
