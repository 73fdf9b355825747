/*
 * Holds only a callback type: the host's onNavigationEvent receives a NavigationEventListener from
 * the game zone.
 */
package app.eltalin.android.gamezone;

import app.eltalin.android.navigation.NavigationEvents;

/**
 * Events the game zone sends to its host.
 */
public class GameZoneEvents {

    public interface GameZoneEventListener {
        void onNavigationEvent(NavigationEvents.NavigationEventListener listener);
    }
}
