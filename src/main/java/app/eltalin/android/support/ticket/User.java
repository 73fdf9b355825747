/*
 * Holds a user's profile data tied to a ticket: ids, display names, follower and earning figures,
 * colours, a birth value, a follow flag and a list of offerInfo items. Some fields can be written
 * through setters; the others are only read here. toString joins the user id, username and name.
 */
package app.eltalin.android.support.ticket;

import app.eltalin.android.inc.model.offerInfo;

import java.util.ArrayList;

public class User {
    /**
     * avatar and location have getters but no setters in this class, and neither do following,
     * earning, dob, isFollowing or task.
     */
    private String ticketId, userId, name, avatar, username, location;
    /**
     * These counts are kept as doubles, so fractional values pass through unchanged.
     */
    private double followers, following, earning;
    /**
     * Colours are plain ints here, unlike the String colour in ticket.
     */
    private int bgColor, textColor;
    private long dob;
    private boolean isFollowing;
    private ArrayList<offerInfo> task;

    public ArrayList<offerInfo> getTask() {
        return task;
    }

    public long getDob() {
        return dob;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public double getFollowers() {
        return followers;
    }

    public void setFollowers(double followers) {
        this.followers = followers;
    }

    public double getFollowing() {
        return following;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Joins the three fields with colons, for example user id "u1", username "bob" and name "Bob"
     * give "u1:bob:Bob". A null part prints as "null" by Java string concatenation.
     */
    public String toString() {
        return getUserId() + ":" + getUsername() + ":" + getName();
    }

    public double getEarning() {
        return earning;
    }

    public String getLocation() {
        return location;

    }
}
