// Stand-in for play-services-ads' RewardedVideoAd (the library is not served here).
// No video ever fills: each load fails with AdRequest.ERROR_CODE_NO_FILL, reported through the
// listener on the main looper as a real asynchronous load would be, so the ad is never loaded and
// show() does nothing.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

/**
 * Here this is a class with a public constructor, whereas in the library RewardedVideoAd is an
 * interface obtained through MobileAds.getRewardedVideoAdInstance.
 */
public class RewardedVideoAd {

    private static final String TAG = "RewardedVideoAd";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String adUnitId, AdRequest adRequest) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "No fill for ad unit " + adUnitId);
                if (listener != null)
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.w(TAG, "The rewarded video has not loaded; nothing is shown.");
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    /** A load still on its way tells no one. */
    public void destroy(Context context) {
        listener = null;
    }
}
