// Stand-in for firebase-dynamic-links' PendingDynamicLinkData (the library is not served here).
// Holds the deep link the app was opened with.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Only the link is kept here, whereas the library class also gives getClickTimestamp and
 * getMinimumAppVersion.
 */
public class PendingDynamicLinkData {

    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
