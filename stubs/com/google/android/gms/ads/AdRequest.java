// Stand-in for play-services-ads' AdRequest (the library is not served here).
// Carries no targeting; it only marks one ad load.
package com.google.android.gms.ads;

public class AdRequest {

    /** Error code passed to the listeners when no ad is available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
