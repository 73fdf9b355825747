// Stand-in for the AppLovin SDK (com.applovin:applovin-sdk, not served here).
// Initialising only logs; no ads are requested.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {

    private static final String TAG = "AppLovinSdk";

    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
        Log.d(TAG, "SDK initialized for " + context.getPackageName());
    }
}
