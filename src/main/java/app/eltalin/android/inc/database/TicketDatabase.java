/*
 * Keeps four SQLite tables in tickets.db: tickets, members linking tickets to users, users with
 * avatar colours, and messages. An autoincrement id fixes the order of messages. Ticket reads join
 * each ticket to its message with the highest id, and user reads attach a ticketId. colorOf
 * derives a stable colour from an id, so the same id always looks the same. Callers get message
 * cursors directly and must close them.
 */
package app.eltalin.android.inc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.eltalin.android.inc.AppUtils;
import app.eltalin.android.support.ticket.Message;
import app.eltalin.android.support.ticket.User;
import app.eltalin.android.support.ticket.ticket;

import java.util.ArrayList;

/**
 * Local store of support tickets, their members, the users and the messages. A message has status
 * 0 while unsent and 1 once the server has it.
 */
public class TicketDatabase extends SQLiteOpenHelper {

    /**
     * The palette colorOf picks from; tickets store the chosen value as text, users as an integer.
     */
    private static final int[] COLORS = {0xFF3F51B5, 0xFF009688, 0xFFE91E63, 0xFFFF9800, 0xFF795548, 0xFF607D8B};

    public TicketDatabase(Context context) {
        super(context, "tickets.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tickets uses createAt while messages uses createdAt; queryTickets relies on the two
        // names differing to read both from one joined row.
        db.execSQL("CREATE TABLE tickets (ticketId TEXT PRIMARY KEY, userId TEXT, title TEXT, createAt TEXT, lastMessageTime TEXT, bgColor TEXT)");
        db.execSQL("CREATE TABLE members (ticketId TEXT, userId TEXT, PRIMARY KEY (ticketId, userId))");
        db.execSQL("CREATE TABLE users (userId TEXT PRIMARY KEY, username TEXT, name TEXT, bgColor INTEGER, textColor INTEGER)");
        // id fixes message order and marks each ticket's last message; messageId is UNIQUE so a
        // message can replace its earlier row.
        db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, messageId TEXT UNIQUE, ticketId TEXT, userId TEXT, message TEXT, createdAt TEXT, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static int colorOf(String id) {
        // String.valueOf turns a null id into the text "null", so it still maps to a fixed colour;
        // e.g. "a" hashes to 97, and 97 % 6 = 1 picks the second colour.
        return COLORS[Math.abs(String.valueOf(id).hashCode()) % COLORS.length];
    }

    /**
     * A ticket already stored keeps its row; a ticket without a colour gets one from its id.
     */
    public void insertTicket(ticket ticket) {
        ContentValues values = new ContentValues();
        values.put("ticketId", ticket.getTicketId());
        values.put("userId", ticket.getUserId());
        values.put("title", ticket.getTitle());
        values.put("createAt", ticket.getCreateAt());
        values.put("lastMessageTime", ticket.getLastMessageTime());
        // A given bgColor is stored as it is; otherwise the colour derived from the id is written
        // as decimal text.
        values.put("bgColor", ticket.getBgColor() != null ? ticket.getBgColor() : String.valueOf(colorOf(ticket.getTicketId())));
        // IGNORE leaves an existing row untouched, so a newer title or time for a known ticket is
        // not written.
        getWritableDatabase().insertWithOnConflict("tickets", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Never null: an unknown id gives an empty ticket whose id is null.
     */
    public ticket getTicket(String ticketId) {
        ArrayList<ticket> tickets = queryTickets("WHERE t.ticketId = ?", new String[]{String.valueOf(ticketId)});
        return tickets.isEmpty() ? new ticket() : tickets.get(0);
    }

    /**
     * Newest activity first, each with its last message.
     */
    public ArrayList<ticket> getTickets() {
        // Times are stored as text, so they are cast to integers to sort by number; the last
        // message's time comes first, then lastMessageTime, then the creation time.
        return queryTickets("ORDER BY CAST(COALESCE(m.createdAt, t.lastMessageTime, t.createAt) AS INTEGER) DESC", null);
    }

    private ArrayList<ticket> queryTickets(String clause, String[] args) {
        ArrayList<ticket> tickets = new ArrayList<>();
        // The subquery picks each ticket's highest message id, and LEFT JOIN keeps tickets without
        // messages, whose message and createdAt are then null.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT t.*, m.message, m.createdAt FROM tickets t LEFT JOIN messages m"
                + " ON m.id = (SELECT MAX(id) FROM messages WHERE ticketId = t.ticketId) " + clause, args);
        while (cursor.moveToNext()) {
            ticket ticket = new ticket();
            ticket.setTicketId(cursor.getString(cursor.getColumnIndex("ticketId")));
            ticket.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            ticket.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            ticket.setCreateAt(cursor.getString(cursor.getColumnIndex("createAt")));
            ticket.setBgColor(cursor.getString(cursor.getColumnIndex("bgColor")));
            ticket.setLastMessage(cursor.getString(cursor.getColumnIndex("message")));
            String time = cursor.getString(cursor.getColumnIndex("createdAt"));
            ticket.setLastMessageTime(time != null ? time : cursor.getString(cursor.getColumnIndex("lastMessageTime")));
            tickets.add(ticket);
        }
        cursor.close();
        return tickets;
    }

    public void addTicketMember(String ticketId, String userId) {
        ContentValues values = new ContentValues();
        values.put("ticketId", ticketId);
        values.put("userId", userId);
        // The composite key turns a repeated membership into a no-op.
        getWritableDatabase().insertWithOnConflict("members", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Stores or refreshes a user; the avatar colours come from the user id.
     */
    public void insertUser(User user) {
        int color = colorOf(user.getUserId());
        ContentValues values = new ContentValues();
        values.put("userId", user.getUserId());
        values.put("username", user.getUsername());
        values.put("name", user.getName());
        values.put("bgColor", color);
        values.put("textColor", AppUtils.getContrastColor(color));
        // REPLACE overwrites a known user with the new names; the colours come out the same
        // because they depend only on the id.
        getWritableDatabase().insertWithOnConflict("users", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * null when no stored user has this username.
     */
    public String getUserId(String username) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT userId FROM users WHERE username = ?", new String[]{String.valueOf(username)});
        String userId = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return userId;
    }

    /**
     * Never null. The user's ticketId is the newest ticket they are a member of, or null.
     */
    public User getUser(String userId) {
        // Ticket ids are compared as integers, so 10 beats 9; a user who is in no ticket gets
        // null.
        ArrayList<User> users = queryUsers("SELECT u.*, (SELECT MAX(CAST(ticketId AS INTEGER)) FROM members WHERE userId = u.userId) AS ticketId"
                + " FROM users u WHERE u.userId = ?", String.valueOf(userId));
        return users.isEmpty() ? new User() : users.get(0);
    }

    public ArrayList<User> getUsers(String ticketId) {
        // The inner join lists only members who also have a users row.
        return queryUsers("SELECT u.*, m.ticketId FROM users u JOIN members m ON m.userId = u.userId WHERE m.ticketId = ?", ticketId);
    }

    private ArrayList<User> queryUsers(String sql, String arg) {
        ArrayList<User> users = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{arg});
        while (cursor.moveToNext()) {
            User user = new User();
            user.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            user.setName(cursor.getString(cursor.getColumnIndex("name")));
            user.setBgColor(cursor.getInt(cursor.getColumnIndex("bgColor")));
            user.setTextColor(cursor.getInt(cursor.getColumnIndex("textColor")));
            user.setTicketId(cursor.getString(cursor.getColumnIndex("ticketId")));
            users.add(user);
        }
        cursor.close();
        return users;
    }

    /**
     * A message the server already gave an id replaces its earlier copy instead of doubling.
     */
    public void insertMessage(String ticketId, Message message) {
        ContentValues values = new ContentValues();
        values.put("messageId", message.getMessageId());
        values.put("ticketId", ticketId);
        values.put("userId", message.getUserId());
        values.put("message", message.getMessage());
        values.put("createdAt", message.getTime());
        values.put("status", message.getStatus());
        // REPLACE deletes the clashing row and inserts a new one with a fresh id, so an updated
        // message moves to the end of the order and becomes its ticket's last message. Rows whose
        // messageId is null never clash, as SQLite lets NULLs repeat under UNIQUE.
        getWritableDatabase().insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveMessage(String ticketId, Message message) {
        insertMessage(ticketId, message);
    }

    /**
     * Oldest first, with the columns messageId, userId, message, createdAt and status.
     */
    public Cursor getMessages(String ticketId) {
        // The caller owns the returned cursor and must close it.
        return getReadableDatabase().rawQuery("SELECT * FROM messages WHERE ticketId = ? ORDER BY id", new String[]{String.valueOf(ticketId)});
    }

    public Cursor getUnsentMessages() {
        return getReadableDatabase().rawQuery("SELECT * FROM messages WHERE status = ? ORDER BY id", new String[]{String.valueOf(Message.STATUS_UNSYNC)});
    }

    public void clearPendingMessages() {
        // Drops the unsent messages of every ticket.
        getWritableDatabase().delete("messages", "status = ?", new String[]{String.valueOf(Message.STATUS_UNSYNC)});
    }
}
