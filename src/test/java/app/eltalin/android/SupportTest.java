/*
 * Checks the support screens and push handling against the replacement server and the app's local
 * TicketDatabase. Tests seed tickets, members and messages straight into the database through
 * store and insertMessage, or on the server through the ticket.php helper. They then drive
 * SupportActivity by intents, clicks and LocalBroadcastManager broadcasts and compare the list on
 * screen with the rows stored. Pushes are handed to MyFirebaseMessagingService.onMessageReceived
 * directly, and foreground sets what the service sees of the app's process. A stored message that
 * reached the server has an id and status 1; one that did not has a null id and status 0.
 */
package app.eltalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.eltalin.android.inc.AppUtils;
import app.eltalin.android.inc.MyFirebaseMessagingService;
import app.eltalin.android.inc.RequestManager;
import app.eltalin.android.inc.UserPrefs;
import app.eltalin.android.inc.database.TicketDatabase;
import app.eltalin.android.support.NewTicketFragment;
import app.eltalin.android.support.TicketMessageFragment;
import app.eltalin.android.support.ticket.Message;
import app.eltalin.android.support.ticket.User;
import app.eltalin.android.support.ticket.ticket;

import com.android.volley.RequestQueue;
import com.google.firebase.messaging.RemoteMessage;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Support tickets (SupportActivity), the offline resend (NetworkStateChecker) and push messages. */
public class SupportTest extends ServerTest {

    /**
     * Rows of userId, username and name. store puts all of them into the database for every
     * ticket, so rows can show a sender's name and open the username.
     */
    private static final String[][] USERS = {{"1000", "HC1000", "Eltalin Support"}, {"1001", "HC1001", "Asha Verma"}, {"1003", "HC1003", "Meera Nair"}};
    /**
     * A message in the lenient syntax org.json accepts, with single quotes and bare keys. It comes
     * from userId 1000, so in a ticket shared with 1001 it is the other side's message.
     */
    private static final String REPLY = "{messageId:'8',message:'Hi Asha',time:'1700000100',userId:'1000'}";

    private TicketDatabase db;
    private MyFirebaseMessagingService service;

    @Before
    public void login() {
        signIn("asha@example.com", "key-asha");
        // The member signed in is HC1001, userId 1001, whom store adds to every ticket.
        new UserPrefs(context).setUsername("HC1001");
        db = new TicketDatabase(context);
        // Every test starts with the app's process in the background. Only the notification test
        // switches it to the foreground.
        foreground(false);
        // setupService creates the service as the system would, so onMessageReceived and
        // onNewToken can be called on it directly.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    @Test
    public void listRefreshesAndNewTicketNeedsTitleAndMessage() throws Exception {
        SupportActivity activity = launch(SupportActivity.class, new Intent());
        // Nothing is stored yet, so the empty-list view shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noTicket).getVisibility());
        // The ticket is stored after the list has loaded, so it appears only once the
        // pull-to-refresh reloads.
        store("7", "Bonus", "1000");
        ViewGroup swipe = activity.findViewById(R.id.swiperefresh);
        // A drag from y 100 to 900 in steps of 100: down at the first point, up at the last and
        // moves in between.
        for (int y = 100; y <= 900; y += 100)
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 100 ? MotionEvent.ACTION_DOWN : y == 900 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, y, 0));
        // the pulled spinner's animation ends (Robolectric draws no frames), which starts the refresh
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Child 1 of the swipe layout is the spinner view, whose onAnimationEnd is called.
        end.invoke(swipe.getChildAt(1));
        waitUntil(() -> list(activity).getChildCount() == 1);

        activity.findViewById(R.id.newTicket).performClick();
        waitUntil(() -> current(activity) instanceof NewTicketFragment);
        EditText title = activity.findViewById(R.id.title), message = activity.findViewById(R.id.message);
        View create = activity.findViewById(R.id.createTicket);
        String required = activity.getString(R.string.error_field_required);
        // Each click with a field empty sets the required error on the first empty field, title
        // before message, and creates nothing.
        create.performClick();
        assertEquals(required, title.getError());
        title.setText("Payout late");
        create.performClick();
        assertEquals(required, message.getError());
        message.setText("Where is my payout?");
        create.performClick();
        // After the create, the fragment switches to the new ticket's messages and the action bar
        // shows its title.
        waitUntil(() -> current(activity) instanceof TicketMessageFragment);
        assertEquals("Payout late", title(activity));
        // On the fresh server the created ticket is ticket 1.
        assertEquals("Payout late", ticketOnServer("1").getJSONObject("ticket").getString("title"));
        activity.onSupportNavigateUp();
        // list may be null while the fragments switch. Once back, the new ticket is the first of
        // the two rows.
        waitUntil(() -> list(activity) != null && list(activity).getChildCount() == 2);
        assertEquals("Payout late", text(list(activity).getChildAt(0), R.id.title));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ticketShowsMessagesAndSendsThemSentOrUnsent() throws Exception {
        // Ticket 1 exists on the server with a reply sent by the key-support login. Locally it
        // holds the member's own message and a reply from userId 1000.
        server("key-asha", "create", "title=Payout&message=Hello");
        server("key-support", "send", "ticket=1&message=Hi Asha");
        store("1", "Payout", "1000");
        // A copy of REPLY with messageId 1 and userId 1001 becomes the member's own, already sent
        // message.
        db.insertMessage("1", TicketMessageFragment.parseMessage(new JSONObject(REPLY).put("messageId", "1").put("userId", "1001")));
        db.insertMessage("1", TicketMessageFragment.parseMessage(new JSONObject(REPLY)));
        SupportActivity activity = launch(SupportActivity.class, open("1"));
        waitUntil(() -> list(activity).getChildCount() == 2);
        assertEquals("Payout", title(activity));
        View mine = list(activity).getChildAt(0), theirs = list(activity).getChildAt(1);
        // The member's sent message shows the check icon. The other row shows its sender's name
        // and its time formatted by AppUtils.formatTime.
        assertEquals(R.drawable.ic_check, icon(mine));
        assertEquals("Eltalin Support", text(theirs, R.id.name));
        assertEquals(AppUtils.formatTime(1700000100), text(theirs, R.id.time));
        // Tapping the sender's name opens that sender's profile by username.
        theirs.findViewById(R.id.name).performClick();
        Intent profile = nextStarted(activity);
        assertEquals(EditProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals("HC1000", profile.getStringExtra("username"));

        // the second message goes before the first one's answer is back
        String later = "Still not in my wallet, checking again tonight.";
        send(activity, "Any news?");
        // Right after the send, before the looper runs, the new row already shows the clock icon
        // of a message not yet sent. row lays the list out so that row exists.
        assertEquals(R.drawable.ic_access_time, icon(row(activity, 2)));
        send(activity, later);
        // Both sends are answered and both rows end with status 1. The list still has one row per
        // message, in send order, each now with the check icon.
        waitUntil(() -> stored("1", 2).endsWith(" 1") && stored("1", 3).endsWith(" 1"));
        assertEquals(4, list(activity).getAdapter().getItemCount());
        assertEquals("Any news?", text(row(activity, 2), R.id.message_body));
        assertEquals(later, text(row(activity, 3), R.id.message_body));
        assertEquals(R.drawable.ic_check, icon(row(activity, 2)));
        assertEquals(R.drawable.ic_check, icon(row(activity, 3)));
        // a long one keeps its time on one line and its icon inside the bubble
        View bubble = (View) row(activity, 3).findViewById(R.id.status).getParent();
        // This test's NATIVE graphics mode gives real text measurement, which the line count and
        // the bounds compared next depend on.
        assertEquals(1, ((TextView) bubble.findViewById(R.id.time)).getLineCount());
        assertTrue(bubble.findViewById(R.id.status).getRight() <= bubble.getWidth() && bubble.getRight() <= list(activity).getWidth());

        // the thread reloads before the answer: the server's copy is added, once
        RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();
        // Holding the queue keeps the send's answer back until after the ticketMessage broadcast
        // has been handled.
        queue.stop();
        send(activity, "Hello again");
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ticketMessage").putExtra("ticketId", "1"));
        queue.start();
        waitUntil(() -> stored("1", 4).endsWith(" 1"));
        // Five rows, not six: the message the reload brings from the server and the one sent
        // locally count as one.
        assertEquals(5, list(activity).getAdapter().getItemCount());
        assertEquals("Hello again", text(row(activity, 4), R.id.message_body));

        // a ticket the server does not know: the message stays unsent
        store("9", "Old", "1000");
        SupportActivity other = launch(SupportActivity.class, open("9"));
        send(other, "Lost?");
        // The stored row appears once the refused send has been handled. Its null id prints as
        // "null" through string concatenation.
        waitUntil(() -> !stored("9", 0).isEmpty());
        assertEquals("null Lost? 0", stored("9", 0));
        assertEquals(R.drawable.ic_access_time, icon(row(other, 0)));
    }

    @Test
    public void leftWhileATicketIsCreatedKeepsItAndNoReceiver() {
        // Counts the receivers registered with LocalBroadcastManager, so the test can show that a
        // destroyed activity leaves none behind.
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(context), "mReceivers");
        int before = receivers.size();
        RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();
        // the create fails, then it succeeds, each time after the screen has gone
        for (String answer : new String[] {"http://127.0.0.1:1", server.url()}) {
            // On the first pass the setting points at port 1 and the create fails. On the second
            // it points at the server and succeeds.
            ActivityController<SupportActivity> controller = Robolectric.buildActivity(SupportActivity.class, new Intent()).setup();
            SupportActivity activity = controller.get();
            activity.findViewById(R.id.newTicket).performClick();
            waitUntil(() -> current(activity) instanceof NewTicketFragment);
            ((EditText) activity.findViewById(R.id.title)).setText("Payout late");
            ((EditText) activity.findViewById(R.id.message)).setText("Where is my payout?");
            View progress = activity.findViewById(R.id.progress);
            System.setProperty("eltalin.server", answer);
            // The stopped queue holds the create request until the activity has been destroyed.
            queue.stop();
            activity.findViewById(R.id.createTicket).performClick();
            controller.pause().stop().destroy();
            // Checked right after destroy, while the request is still held.
            assertEquals(before, receivers.size());
            queue.start();
            // The progress view belongs to the destroyed activity. Its hiding shows that the
            // answer, failure or success, was handled anyway.
            waitUntil(() -> progress.getVisibility() == View.GONE);
        }
        // The successful create has stored the ticket locally even though its screen was gone.
        assertEquals("Payout late", db.getTickets().get(0).getTitle());
    }

    @Test
    public void chatWithMemberOpensTheirTicketOrStartsOne() throws Exception {
        // Ticket 5 is shared with userId 1003, HC1003, so a chat request for HC1003 opens it.
        store("5", "Chat with Meera Nair", "1003");
        SupportActivity meera = launch(SupportActivity.class, chat("HC1003"));
        waitUntil(() -> current(meera) instanceof TicketMessageFragment);
        assertEquals("Chat with Meera Nair", title(meera));

        // HC1002 shares no stored ticket, so a ticket is created on the server with HC1002 as its
        // second user and titled from title_chat_with.
        SupportActivity ravi = launch(SupportActivity.class, chat("HC1002"));
        waitUntil(() -> current(ravi) instanceof TicketMessageFragment);
        assertEquals(ravi.getString(R.string.title_chat_with, "HC1002"), title(ravi));
        assertEquals("HC1002", ticketOnServer("1").getJSONArray("users").getJSONObject(1).getString("username"));
        ravi.onSupportNavigateUp();
        // Back in the list, the new ticket stands beside ticket 5.
        waitUntil(() -> list(ravi) != null && list(ravi).getChildCount() == 2);

        // An unknown username ends in a snackbar.
        SupportActivity unknown = launch(SupportActivity.class, chat("HC9999"));
        int snackbar = com.google.android.material.R.id.snackbar_text;
        waitUntil(() -> unknown.findViewById(snackbar) != null);
        assertEquals("Member not found", text(unknown.getWindow().getDecorView(), snackbar));
        // The new-ticket form stays in place, with its title field still editable.
        assertTrue(unknown.findViewById(R.id.title).isFocusableInTouchMode());
    }

    @Test
    public void openTicketPushOpensStoredTicket() {
        store("4", "Welcome", "1000");
        SupportActivity activity = launch(SupportActivity.class, new Intent());
        // An openTicket push with a stored ticket's id switches the showing activity to that
        // ticket.
        push(null, "type", "openTicket", "ticketId", "4");
        waitUntil(() -> current(activity) instanceof TicketMessageFragment);
        assertEquals("Welcome", title(activity));
    }

    @Test
    public void unsentMessagesAreSentAgainWhenOnline() throws Exception {
        server("key-asha", "create", "title=Payout&message=Hello");
        store("1", "Payout", "1000");
        store("9", "Old", "1000");
        // A null messageId marks these as unsent.
        db.insertMessage("1", new Message(null, "1001", "Still there?", "1700000000"));
        db.insertMessage("9", new Message(null, "1001", "Lost?", "1700000000"));
        launch(SupportActivity.class, new Intent());
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // With no active network, the connectivity broadcast sends nothing, so the message keeps
        // its null id and status 0.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> true);
        assertEquals("null Still there? 0", stored("1", 0));

        // Once connected, the same broadcast sends the unsent messages again.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> stored("1", 0).endsWith("1") && !stored("9", 0).isEmpty());
        // The server gives id 2, since its ticket 1 already holds message 1 from the create.
        // Ticket 9 is unknown to the server and stays unsent.
        assertEquals("2 Still there? 1", stored("1", 0));
        assertEquals("null Lost? 0", stored("9", 0));
        SupportActivity activity = launch(SupportActivity.class, open("1"));
        waitUntil(() -> list(activity).getChildCount() == 1);
        // The row shows the time stored with the message.
        assertEquals(AppUtils.formatTime(1700000000), text(list(activity).getChildAt(0), R.id.time));
    }

    @Test
    public void ticketPushStoresTicketWithMembersAndBroadcasts() {
        SupportActivity activity = launch(SupportActivity.class, new Intent());
        // A ticket push carries the ticket, its users and its last message as JSON strings. The
        // service stores all three and the list shows the ticket's title with that message.
        push(null, "type", "ticket", "ticketId", "4", "message", REPLY,
                "ticket", "{ticketId:'4',title:'Welcome',time:'1700000000',userId:'1000'}", "users",
                "[{userId:'1000',username:'HC1000',name:'Eltalin Support'},{userId:'1001',username:'HC1001',name:'Asha Verma'}]");
        waitUntil(() -> list(activity).getChildCount() == 1);
        assertEquals("Welcome", text(list(activity).getChildAt(0), R.id.title));
        assertEquals("Hi Asha", text(list(activity).getChildAt(0), R.id.message));
        assertEquals("[1000:HC1000:Eltalin Support, 1001:HC1001:Asha Verma]", db.getUsers("4").toString());

        // its row, bound again to a ticket with no message yet, shows none
        store("7", "Bonus", "1000");
        // The ticket broadcast reloads the list, which now also holds ticket 7, stored with no
        // message.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ticket"));
        waitUntil(() -> list(activity).getAdapter().getItemCount() == 2);
        // Binding row 0's holder to position 1 reuses a row that showed a message for a ticket
        // without one. Message and time must both come out empty.
        RecyclerView.ViewHolder row = list(activity).findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) list(activity).getAdapter()).onBindViewHolder(row, 1);
        assertEquals("Bonus", text(row.itemView, R.id.title));
        assertEquals("", text(row.itemView, R.id.message) + text(row.itemView, R.id.time));
    }

    @Test
    public void ticketMessagePushIsStoredOrFetchedAndItsNotificationOpensTicket() throws Exception {
        store("4", "Welcome", "1000");
        // The notification checks below run with the app's process in the foreground.
        foreground(true);
        SupportActivity activity = launch(SupportActivity.class, open("4"));
        // The pushed message is stored and shown with its sender's name. Its notification opens
        // SupportActivity with openTicket for ticket 4.
        push(new RemoteMessage.Notification("Support", "Hi Asha", null), "type", "ticketMessage", "ticketId", "4", "message", REPLY);
        waitUntil(() -> list(activity).getChildCount() == 1);
        assertEquals("Eltalin Support", text(list(activity).getChildAt(0), R.id.name));
        Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(SupportActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("openTicket", open.getStringExtra("type"));
        assertEquals("4", open.getStringExtra("ticketId"));
        // the next one, for another ticket, opens that one
        store("5", "Bonus", "1000");
        // After the push for ticket 5, the notification at index 0 opens ticket 5.
        push(new RemoteMessage.Notification("Support", "Bonus sent", null), "type", "ticketMessage", "ticketId", "5", "message", REPLY);
        assertEquals("5", shadowOf(notifications().get(0).contentIntent).getSavedIntent().getStringExtra("ticketId"));

        // a ticket not stored: its message is not kept, the server is asked for the ticket
        server("key-asha", "create", "title=Payout&message=Hello");
        push(null, "type", "ticketMessage", "ticketId", "1", "message", REPLY);
        assertEquals(0, db.getMessages("1").getCount());
        // The service logs the server's answer under its tag. The wait passes once a log line
        // holds the title given in the create above.
        waitUntil(() -> ShadowLog.getLogsForTag("MyFirebaseMsgService").stream().anyMatch(l -> l.msg.contains("\"title\":\"Payout\"")));
    }

    @Test
    public void otherPushPostsNotificationWithUrlAndImageAndNewTokenIsStored() {
        push(new RemoteMessage.Notification("Bonus", "Coins are waiting", null), "type", "offer",
                "url", "https://app.example/offer/3", "image", "https://app.example/img/FF9800.png");
        // the image loader hands its answers on in batches after 100 ms
        waitUntil(() -> {
            // waitUntil never moves the clock, so each check advances it 100 ms itself.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return notifications().get(0).getLargeIcon() != null;
        });
        Notification notification = notifications().get(0);
        assertEquals("Bonus", shadowOf(notification).getContentTitle());
        assertEquals("Coins are waiting", shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification opens the splash with the pushed url as its data.
        assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());
        assertEquals(Uri.parse("https://app.example/offer/3"), open.getData());

        // A new token is kept in the fcm preferences under token.
        service.onNewToken("token-1");
        assertEquals("token-1", context.getSharedPreferences("fcm", 0).getString("token", null));
    }

    private static Intent open(String ticketId) {
        // The same extras an openTicket push carries: open the stored ticket with this id.
        return new Intent().putExtra("type", "openTicket").putExtra("ticketId", ticketId);
    }

    private static Intent chat(String username) {
        // Asks SupportActivity for the ticket shared with this username, or a new one.
        return new Intent().putExtra("type", "chatWithMember").putExtra("username", username);
    }

    private static Fragment current(SupportActivity activity) {
        // The fragment in the R.id.fragment container, which switches between the list, the
        // new-ticket form and a ticket's messages.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static CharSequence title(SupportActivity activity) {
        return activity.getSupportActionBar().getTitle();
    }

    private static RecyclerView list(SupportActivity activity) {
        // Null while the fragment showing has no view with this id.
        return activity.findViewById(R.id.list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // The resource id the status drawable was created from, so the check and clock icons are
        // compared by id.
        return shadowOf(((ImageView) row.findViewById(R.id.status)).getDrawable()).getCreatedFromResId();
    }

    private static void send(SupportActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.message_input)).setText(text);
        // The send goes out only when the looper next runs, so callers can inspect the row before
        // that.
        activity.findViewById(R.id.send_message).performClick();
    }

    /** Laid out now, before the main looper runs again. */
    private static View row(SupportActivity activity, int position) {
        RecyclerView list = list(activity);
        // Measuring at the list's current size and laying it out gives holders to rows added since
        // the last frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void store(String id, String title, String other) {
        ticket t = new ticket();
        t.setTicketId(id);
        t.setTitle(title);
        // Every stored ticket has the same creation time.
        t.setCreateAt("1700000000");
        db.insertTicket(t);
        for (String[] u : USERS) {
            User user = new User();
            user.setUserId(u[0]);
            user.setUsername(u[1]);
            user.setName(u[2]);
            db.insertUser(user);
        }
        // The ticket's members are always 1001 and the other party given.
        db.addTicketMember(id, "1001");
        db.addTicketMember(id, other);
    }

    private String stored(String ticketId, int position) {
        Cursor c = db.getMessages(ticketId);
        // "messageId message status" of the row at that position, or empty when there is none. An
        // unsent message reads, for example, "null Lost? 0".
        String row = c.moveToPosition(position) ? c.getString(c.getColumnIndex("messageId")) + " "
                + c.getString(c.getColumnIndex("message")) + " " + c.getInt(c.getColumnIndex("status")) : "";
        // Closed on every call, since stored is polled again and again from waitUntil.
        c.close();
        return row;
    }

    private void push(RemoteMessage.Notification notification, String... pairs) {
        // The arguments are key then value. An odd count makes pairs[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            data.put(pairs[i], pairs[i + 1]);
        // The sender string is fixed, and the notification may be null for a data-only push.
        service.onMessageReceived(new RemoteMessage("sender", data, notification));
    }

    /** The host's part: the list holds the app's own process, in the foreground or not. */
    private void foreground(boolean yes) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = context.getPackageName();
        process.importance = yes ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The service's view of running processes becomes this one-entry list.
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    private List<Notification> notifications() {
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private JSONObject ticketOnServer(String ticketId) throws Exception {
        // The data object of getTicketData, holding the ticket and its users array.
        return server("key-asha", "getTicketData", "ticketId=" + ticketId).getJSONObject("data");
    }

    private JSONObject server(String key, String action, String body) throws Exception {
        // The login key and action go in the query. setDoOutput and writing the body make
        // HttpURLConnection send it as a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/ajax/ticket.php?loginKey=" + key + "&action=" + action).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The whole response is read and parsed as one JSON object.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
