// Stand-in for Fabric Crashlytics (com.crashlytics.sdk.android:crashlytics, not served here).
// Nothing is reported to a server: each exception is written to the error log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Logged exception", throwable);
    }
}
