// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (not served here).
// Carries nothing; only the no-arg Builder the callers use.
package com.google.android.gms.ads;

public class AdRequest {

    AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
