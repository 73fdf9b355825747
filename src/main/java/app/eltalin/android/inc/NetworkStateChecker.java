/*
 * Sends locally stored unsent ticket messages when a broadcast arrives while a Wi-Fi or mobile
 * network is active. onReceive reads each pending row into a Message and queues one POST per
 * message through RequestManager. It then clears the pending rows straight away. Each response
 * callback writes its message back to TicketDatabase. On success the message carries the server's
 * messageId and a ticketMessageSave broadcast follows; on failure it is written back unchanged.
 * The fields set in onReceive are read later by those callbacks.
 */
package app.eltalin.android.inc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import app.eltalin.android.inc.database.TicketDatabase;
import app.eltalin.android.support.ticket.Message;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkStateChecker extends BroadcastReceiver {

    Context context;
    TicketDatabase ticketDb;
    LoginManager loginManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // These are stored in fields because the Volley callbacks run after onReceive returns and
        // still need context, loginManager and ticketDb.
        this.context = context;
        loginManager = new LoginManager(context);
        ticketDb = new TicketDatabase(context);

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means no active network; nothing is then sent or cleared.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // if connected network type is WiFI or MOBILE proceed
        if (networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
            Map<String, Message> pending_messages = new HashMap<>();


            Log.d("TICKET_MESSAGE", "synchronizing");
            // Get Messages
            Cursor cursor = ticketDb.getUnsentMessages();
            // On an empty cursor moveToFirst is false, so the loop never runs and only the clear
            // below happens.
            if(cursor.moveToFirst()){
                do{
                    String ticketId = cursor.getString(cursor.getColumnIndex("ticketId"));
                    // Rows with a null ticketId are skipped and never sent.
                    if(ticketId != null){
                        Message msg = new Message();
                        msg.setMessageId(cursor.getString(cursor.getColumnIndex("messageId")));
                        msg.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                        msg.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                        msg.setTime(cursor.getString(cursor.getColumnIndex("createdAt")));

                        Log.d("TICKET_MESSAGE", msg.getMessage() + ticketId);
                        // This only queues the request; the send completes later, after the clear
                        // below has already run.
                        sendPendingMessage(ticketId, msg);
                    }
                }while(cursor.moveToNext());
            }
            // clearPendingMessages runs right after this, before any response arrives, which is
            // why every callback path inserts its message again.
            cursor.close();

            // Clear Messages from Databases
            ticketDb.clearPendingMessages();

        }

    }


    private void sendPendingMessage(final String ticketId, final Message message){
        // The login key is read from LOGIN_PREFERENCES on every call. Only the ticket id and text
        // are posted; messageId, userId and time stay local.
        String url = "https://service.example/ajax/ticket.php?action=send&__nonce=YOUR_API_NONCE&loginKey=" + loginManager.getLoginKey();
        final Map<String, String> params = new HashMap<>();
        params.put("ticket", ticketId);
        params.put("message", message.getMessage());

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("FRAGMENT_MESSAGE", response);
                try{
                    JSONObject json = new JSONObject(response);
                    // A status other than 200, or a body that fails to parse, still inserts the
                    // message again, just without a server messageId.
                    if(json.getInt("status") == 200){
                        // Update Message Data
                        message.setMessageId(json.getJSONObject("data").getString("messageId"));
                        message.setStatus(Message.STATUS_SYNC);
                        // The unsent row was cleared when the send was queued, so the sent copy
                        // is stored again, now with status 1.
                        ticketDb.insertMessage(ticketId, message);
                        // This is a global broadcast through the receiver's context, not a
                        // LocalBroadcastManager one.
                        context.sendBroadcast(new Intent("ticketMessageSave"));
                    }else {
                        ticketDb.insertMessage(ticketId, message);
                    }
                }catch (JSONException e){
                    ticketDb.insertMessage(ticketId, message);
                    Log.d("TICKET_FRAGMENT", "error", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures are stored the same way; addToRequestQueue with no retry
                // count makes a single attempt with a 30-second timeout.
                ticketDb.insertMessage(ticketId, message);
                Log.d("TICKET_FRAGMENT", "error", error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        // Add the request to the RequestQueue.
        RequestManager.getInstance(context).addToRequestQueue(request);


    }
}
