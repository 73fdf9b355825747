/*
 * Holds only a callback interface through which a leaderboard hands the tapped LeaderboardUser
 * back to its screen.
 */
package app.eltalin.android.leaderboard;

import app.eltalin.android.inc.model.LeaderboardUser;

/**
 * Screens that show a leaderboard are told which player was tapped.
 */
public class LeaderboardHost {

    public interface LeaderboardClickListener {
        void click(LeaderboardUser user);
    }
}
