// Stand-in for play-services-ads' InterstitialAd (the library is not served here).
// No ad ever fills: each load fails with ERROR_CODE_NO_FILL, reported through the listener on the
// main looper as a real asynchronous load would be, so the ad is never loaded and show() does
// nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;

    public InterstitialAd(Context context) {
    }

    /**
     * Can be set again here, whereas the library throws IllegalStateException when the ad unit ID
     * is set a second time.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * No ad unit ID is needed here, whereas the library throws IllegalStateException when loadAd
     * comes before setAdUnitId.
     */
    public void loadAd(AdRequest adRequest) {
        loading = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                Log.d(TAG, "No fill for ad unit " + adUnitId);
                if (adListener != null)
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return loading;
    }

    public void show() {
        Log.w(TAG, "The interstitial has not loaded; nothing is shown.");
    }
}
