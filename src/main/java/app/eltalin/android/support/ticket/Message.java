/*
 * Holds one ticket message as strings (id, author id, text, time) plus an int sync status. A
 * message built with the four-argument constructor starts unsynced, and setStatus changes the
 * status afterwards.
 */
package app.eltalin.android.support.ticket;

public class Message {
    private String messageId;
    private String message;
    private String time;
    private String userId;
    private int status;

    /**
     * These are the two values status takes in this class. The no-argument constructor leaves
     * status at 0, which equals STATUS_UNSYNC, and leaves every string field null.
     */
    public static final int STATUS_UNSYNC = 0;
    public static final int STATUS_SYNC = 1;

    public Message(){

    }

    public Message(String messageId, String userId, String message, String time) {
        this.messageId = messageId;
        this.message = message;
        this.userId = userId;
        this.time = time;
        this.status = STATUS_UNSYNC;
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
