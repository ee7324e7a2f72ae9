// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (not served here).
// An empty FrameLayout that the ad row layouts can inflate; loadAd does nothing (no network).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Ads are never fetched, so the view stays empty.
     */
    public void loadAd(AdRequest request) {
    }
}
