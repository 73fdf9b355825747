/*
 * Reads the last-handled time of the active-zone popup from a private preferences file that the
 * constructor opens once. getTimestamp falls back to 0 when the "timestamp" key is missing.
 */
package app.eltalin.android.inc.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers when the active-zone popup was last handled, in the "activeZone" preferences.
 */
public class ActiveZoneStore {

    private SharedPreferences prefs;

    public ActiveZoneStore(Context context) {
        prefs = context.getSharedPreferences("activeZone", Context.MODE_PRIVATE);
    }

    /**
     * 0 while nothing has been stored.
     */
    public long getTimestamp() {
        return prefs.getLong("timestamp", 0);
    }
}
