// Stand-in for firebase-analytics' FirebaseAnalytics (the library is not served here).
// Nothing is uploaded: each event is written to the log with its parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Any name is logged here, whereas the library drops events whose names break its naming
     * rules.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                if (text.length() > 0)
                    text.append(", ");
                text.append(key).append('=').append(params.get(key));
            }
        }
        Log.d(TAG, "Logging event: name=" + name + ", params={" + text + "}");
    }
}
