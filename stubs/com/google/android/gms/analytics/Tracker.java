// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (not served here).
// Keeps the last screen name; send records nothing and uses no network.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private String screenName;

    public Tracker() {
    }

    public void setScreenName(String name) {
        screenName = name;
    }

    /**
     * Hits are dropped: there is no analytics service to send them to.
     */
    public void send(Map<String, String> params) {
    }
}
