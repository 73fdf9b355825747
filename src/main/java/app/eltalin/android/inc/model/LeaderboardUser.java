package app.eltalin.android.inc.model;

/**
 * One leaderboard row: display name, username, avatar, point total and position, all read-only
 * through getters.
 */
public class LeaderboardUser {
    private String name,username,avatar;
    private int point,position;

    public int getPoint() {
        return point;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public int getPosition() {
        return position;
    }

    public String getAvatar() {
        return avatar;
    }
}
