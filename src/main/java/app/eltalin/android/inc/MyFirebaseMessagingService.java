package app.eltalin.android.inc;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.eltalin.android.R;
import app.eltalin.android.SplashScreen;
import app.eltalin.android.SupportActivity;
import app.eltalin.android.inc.database.TicketDatabase;
import app.eltalin.android.support.TicketMessageFragment;
import app.eltalin.android.support.ticket.Message;
import app.eltalin.android.support.ticket.User;
import app.eltalin.android.support.ticket.ticket;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives push messages. Ticket payloads are stored and broadcast locally; any other message
 * becomes a notification that opens launchIntent.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Set to SplashScreen in onCreate and replaced by a SupportActivity intent once a
     * "ticketMessage" arrives. Later notifications from this service instance reuse whichever
     * intent was set last.
     */
    private Intent launchIntent;
    private LocalBroadcastManager broadcastManager;
    /**
     * Assigned just before each notification is shown, because showNotificationDetailed reads the
     * sound name from it.
     */
    private RemoteMessage.Notification notification;

    @Override
    public void onCreate() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        launchIntent = new Intent(this, SplashScreen.class);

    }

    /**
     * Dispatches on the data "type". "ticketMessage" also retargets launchIntent to that ticket,
     * "ticket" stores a ticket, and "openTicket" opens or fetches one. Any other type goes to
     * handleNotificationMessage. The foreground check below can post again; both posts use id 0,
     * so the second replaces the first.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "Data: " + remoteMessage.getData().toString());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            if("ticketMessage".equals(remoteMessage.getData().get("type"))){
                // This must come before the foreground notification below, which reads
                // launchIntent, so tapping that notification opens the ticket.
                launchIntent = new Intent(this, SupportActivity.class);
                launchIntent.putExtra("type", "openTicket");
                launchIntent.putExtra("ticketId", remoteMessage.getData().get("ticketId"));
                broadcastTicketMessage(remoteMessage.getData());
            }else if("ticket".equals(remoteMessage.getData().get("type"))){
                saveTicket(remoteMessage.getData());
            }else if("openTicket".equals(remoteMessage.getData().get("type"))) {
                openTicket(remoteMessage.getData().get("ticketId"));
            }else {
                handleNotificationMessage(remoteMessage);
            }
        }

        // Check if message contains a notification payload.
           if(isAppInForeground()){
               // This runs whatever the data type was, even for ticket payloads.
               if (remoteMessage.getNotification() != null) {
                   notification = remoteMessage.getNotification();
                   showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
               }
           }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance token to your app server.
        AppUtils.saveFcmToken(getApplicationContext(), token);
    }


    /**
     * Handle a message with a notification payload.
     */
    private void handleNotificationMessage(RemoteMessage remoteMessage) {
        String intentUrl = null; // Optional parameter to specify the intent URL
        String imageUrl = null; // Optional parameter to specify the push notification image URL

        // Check if message contains a data payload.
        if(remoteMessage.getData().size() > 0) {
            // A missing key leaves the value null, which showNotificationDetailed treats the same
            // as empty.
            Map<String, String> data = remoteMessage.getData();
            if(data.containsKey("url"))
                intentUrl = data.get("url");
            if(data.containsKey("image"))
                imageUrl = data.get("image");
        }



        // Only show a notification if the message has a notification payload
        if (remoteMessage.getNotification() != null) {
            notification = remoteMessage.getNotification();
            showNotificationDetailed(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), intentUrl, imageUrl);
        }
    }

    /**
     * Show a notification
     *
     * @param title The notification title
     * @param message The notification message
     */
    private void showNotification(String title, String message) {
        showNotificationDetailed(title, message, null, null);
    }

    /**
     * Always posts with id 0, so each notification replaces the previous one. An empty intentUrl
     * keeps launchIntent's current data, and an empty imageUrl posts at once.
     */
    private void showNotificationDetailed(String title, String message, String intentUrl, String imageUrl) {
        String channelId = getString(R.string.default_notification_channel_id);

        // CLEAR_TOP reuses a running instance of the target activity and finishes the activities
        // above it.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The data set here stays on launchIntent for later notifications that pass no URL.
        if (!TextUtils.isEmpty(intentUrl))
            launchIntent.setData(Uri.parse(intentUrl));

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once; FLAG_UPDATE_CURRENT puts this
        // notification's extras in it, where the one of an earlier notification would keep its own.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, launchIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        Uri sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/raw/" + notification.getSound());

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher_round)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(sound)
                        .setContentIntent(resultPendingIntent);

        // Get an instance of the NotificationManager service
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Oreo and above need sound to be set in notification manager itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            // On API 26+ the sound belongs to the channel. Once a channel with this id exists,
            // Android keeps its original sound.
            NotificationChannel channel = new NotificationChannel(channelId, getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(sound, audioAttributes);
            notificationManager.createNotificationChannel(channel);
        }


        // Show push notification with image
        if (!TextUtils.isEmpty(imageUrl)){
                // Posting waits for the image. On error the notification is posted without it, so
                // it is still shown.
                RequestManager.getInstance(this).getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        notificationBuilder.setLargeIcon(response.getBitmap());
                        notificationManager.notify(0, notificationBuilder.build());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        notificationManager.notify(0, notificationBuilder.build());
                    }

                });

        }else {
            notificationManager.notify(0, notificationBuilder.build());

        }
    }

    /**
     * If the ticket is stored locally, an "openTicket" broadcast goes to local listeners.
     * Otherwise the ticket is requested from the server and nothing is broadcast.
     */
    private void openTicket(String ticketId){
        /**
         * Check if Ticket Exists or Not
         */
        Log.d("MyFirebase", "Open Ticket Request:" + ticketId);
        TicketDatabase ticketDb = new TicketDatabase(this);
        ticket ticket = ticketDb.getTicket(ticketId);
        // Presence is checked by comparing ids, not by a null test, so getTicket is expected to
        // return an object whose id differs when nothing is stored.
        if(ticketId.equals(ticket.getTicketId())){
            Intent intent = new Intent("openTicket");
            intent.putExtra("ticketId", ticketId);
            // broadcast the new intent
            broadcastManager.sendBroadcast(intent);
        }else {
            Log.d("MyFirebase", "No Ticket Found:" + ticketId);
            fetchTicketData(ticketId);
        }
    }

    /**
     * Save a ticket and its members from the message data.
     */
    private void saveTicket(Map<String, String> data){

        // A bad "ticket" JSON aborts everything here, including the broadcast. A bad user entry
        // skips only that user.
        try {
            TicketDatabase ticketDb = new TicketDatabase(getApplicationContext());

            JSONObject ticketJson = new JSONObject(data.get("ticket"));
            String ticketId = ticketJson.getString("ticketId");

            // Save Ticket to Database
            ticket ticket = new ticket();
            ticket.setTicketId(ticketJson.getString("ticketId"));
            ticket.setTitle(ticketJson.getString("title"));
            ticket.setCreateAt(ticketJson.getString("time"));
            ticket.setUserId(ticketJson.getString("userId"));
            // Stores the local receive time in setLastMessageTime; the payload's "time" goes into setCreateAt.
            ticket.setLastMessageTime(String.valueOf(AppUtils.getTimestamp()));


            // The insert happens only when the ticket is not stored yet, so repeated pushes do not
            // duplicate it. Members and users are still added on every push.
            if(!ticket.getTicketId().equals(ticketDb.getTicket(ticket.getTicketId()).getTicketId())){
                ticketDb.insertTicket(ticket);

            }


            // Save Users to Database
            JSONArray users = new JSONArray(data.get("users"));
            for(int i=0; i<users.length(); i++) {
                try {

                    // The membership is added before the user fields are read, so an entry without
                    // "username" or "name" still keeps its membership.
                    ticketDb.addTicketMember(ticketId, users.getJSONObject(i).getString("userId"));

                    User user = new User();
                    user.setUsername(users.getJSONObject(i).getString("username"));
                    user.setUserId(users.getJSONObject(i).getString("userId"));
                    user.setName(users.getJSONObject(i).getString("name"));
                    ticketDb.insertUser(user);
                    Log.d(TAG, "Add Ticket Member:" + ticketId + ":" + user.getUsername());
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            // Broadcast Message
            broadcastTicketMessage(data);

        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "error", e);
        }

    }

    /**
     * Saves the message with status 1 when its ticket is known, and fetches the ticket otherwise.
     * The "ticketMessage" broadcast is still sent when the message JSON fails to parse.
     */
    private void broadcastTicketMessage(Map<String, String> data){
        Log.d(TAG, "New Broadcast");

        String ticketId = data.get("ticketId");
        Intent intent = new Intent("ticketMessage");
        intent.putExtra("ticketId", ticketId);
        intent.putExtra("message", data.get("message"));


        // Save Message to Database
        try{
            Message message = TicketMessageFragment.parseMessage(new JSONObject(data.get("message")));
            message.setStatus(Message.STATUS_SYNC);
            TicketDatabase ticketDb = new TicketDatabase(this);

            // Check if ticket exists

            ticket ticket = ticketDb.getTicket(ticketId);
            if(ticketId.equals(ticket.getTicketId())) {
                ticketDb.insertMessage(data.get("ticketId"), message);
            }else{
                // In this branch the message itself is not saved; only the ticket is requested.
                Log.d(TAG, "Getting ticket Data: " + ticketId);
                // Get ticket data from server
                fetchTicketData(ticketId);
            }
        }catch(JSONException e){
            Log.d(TAG, "error", e);
        }

        // broadcast the new intent
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Compares the first entry in the running process list with the package name, and asks that
     * it is in the foreground: the list may hold only this app's own processes, or be null.
     */
    private boolean isAppInForeground(){
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null)
            return false;
        String processName = processes.get(0).processName;

        return processName.equalsIgnoreCase(getPackageName())
                && processes.get(0).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * Get Ticket Data from the server
     */
    private void fetchTicketData(final String ticketId){
        // The ticket is requested with the login key in the URL. The response is only logged, so
        // nothing here stores the ticket.
        Log.d("MyFirebase", "Getting Ticket Data:" + ticketId);
        String loginKey = new LoginManager(this).getLoginKey();
        String url = "https://service.example/ajax/ticket.php?action=getTicketData&__nonce=YOUR_API_NONCE&loginKey=" + loginKey;

        final Map<String, String> params = new HashMap<>();
        params.put("ticketId", ticketId);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response:" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Response:", error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        // Add the request to the RequestQueue.
        RequestManager.getInstance(this).addToRequestQueue(request);
    }

}
