/*
 * Holds one ticket's summary as strings: owner user id, ticket id, title, latest message and its
 * time, creation time and a background colour. Each field is read and written through its own
 * getter and setter.
 */
package app.eltalin.android.support.ticket;

public class ticket {
    private String userId;
    private String ticketId;
    private String title;
    /**
     * lastMessage and lastMessageTime are set separately, and nothing in this class keeps them in
     * step with each other.
     */
    private String lastMessage;
    private String lastMessageTime;
    private String createAt;
    /**
     * The colour is kept as a String and is never converted in this class.
     */
    private String bgColor;

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(String lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }
}
