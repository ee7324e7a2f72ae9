// Stand-in for Google Analytics' com.google.android.gms.analytics.HitBuilders (not served here).
// Only the ScreenViewBuilder the callers use; it builds a plain parameter map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        public ScreenViewBuilder() {
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
