/*
 * Displays and sends chat messages for one support ticket. The ticket id arrives through
 * arguments, and loadMessages rebuilds the messages list and users map from the local
 * TicketDatabase. MessageAdapter renders those same two collections, which are final and only
 * changed in place. sendMessage adds an unsynced local message at once and posts it with Volley.
 * On a good reply the server's version replaces it; otherwise the local copy is stored in the
 * database. While the fragment is started, a local "ticketMessage" broadcast for this ticket id
 * reloads the chat, and the host must implement TicketMessageListener to receive the ticket title.
 */
package app.eltalin.android.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.eltalin.android.R;
import app.eltalin.android.inc.RequestManager;
import app.eltalin.android.inc.UserPrefs;
import app.eltalin.android.inc.database.TicketDatabase;
import app.eltalin.android.support.ticket.Message;
import app.eltalin.android.support.ticket.User;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link TicketMessageListener}
 * interface.
 */
public class TicketMessageFragment extends Fragment {

    // TODO: Customize parameter argument names
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_LOGIN_KEY = "loginKey";
    private static final String ARG_TICKET_TITLE = "ticketTitle";
    private static final String ARG_TICKET_ID = "ticketId";
    // TODO: Customize parameters
    private int columnCount = 1;
    private TicketMessageListener listener;
    private RecyclerView recyclerView;
    private EditText messageInput;
    private String username;
    private String loginKey;
    private MessageAdapter messageAdapter;
    /**
     * Final and shared with messageAdapter, so it is only cleared and refilled and never replaced.
     */
    private final ArrayList<Message> messages = new ArrayList<>();
    /**
     * Maps user id to User for the adapter; loadMessages rebuilds it from the ticket's users in
     * the database.
     */
    private final HashMap<String, User> users = new HashMap<>();
    private TicketDatabase ticketDatabase;
    private String ticketId;

    /**
     * Reloads on any intent it receives, without checking the ticket id.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessages();
        }
    };

    /**
     * Reloads only when the broadcast's "ticketId" extra equals this fragment's ticket; for
     * example, an extra of "42" while ticket "42" is shown reloads, and other tickets are ignored.
     * Any exception from the reload is printed and swallowed.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ticketId.equals(intent.getExtras().getString("ticketId"))){
                try {
                    loadMessages();
                }catch(Exception e){e.printStackTrace();}


            }
        }
    };
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TicketMessageFragment() {
    }

    // TODO: Customize parameter initialization
    public static TicketMessageFragment newInstance(String loginKey, String ticketId, String title, int columnCount) {
        // Arguments let the framework rebuild the fragment with the same ticket after recreation.
        TicketMessageFragment fragment = new TicketMessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LOGIN_KEY, loginKey);
        args.putString(ARG_TICKET_TITLE, title);
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putString(ARG_TICKET_ID, ticketId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // listener is already set by onAttach, so the title from the arguments can be shown before
        // any database read.
        if (getArguments() != null) {
            loginKey = getArguments().getString(ARG_LOGIN_KEY);
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            ticketId = getArguments().getString(ARG_TICKET_ID);
            ticketTitle = getArguments().getString(ARG_TICKET_TITLE);

            // A null or empty title is not pushed to the host.
            if (!TextUtils.isEmpty(ticketTitle))
                listener.onTicketCreateStarted(ticketTitle);

        }

        // The username marks the user's own messages in the adapter and is also the sender of
        // outgoing messages.
        UserPrefs prefs = new UserPrefs(getContext());
        username = prefs.getUsername();

        ticketDatabase = new TicketDatabase(getContext());
        // The adapter holds the same users and messages instances that loadMessages and
        // sendMessage change.
        messageAdapter = new MessageAdapter(username,users,messages,listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticketmessage_list, container, false);

        Log.d("MyFirebase","Ticked Opened:"+ticketId);
        // Set the adapter
        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.list);

        // A count of 1 or less gives a single-column list, and larger counts give a grid.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
        }

        TextView send = view.findViewById(R.id.send_message);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSendClicked(view);
            }
        });
        messageInput = view.findViewById(R.id.message_input);

        // Fires on both gaining and losing focus, and each time scrolls to the newest message.
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Whenever the focus changed to the input this fires.
                scrollToBottom();
            }
        });
        messageInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter sends; returning true consumes that event, so Enter
                // is not typed into the field.
                if(event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });

        recyclerView.setAdapter(messageAdapter);
        loadMessages();
        return view;
    }

    private void scrollToBottom() {
        // Targets the last index; for example, 5 messages scroll to position 4.
        recyclerView.scrollToPosition(messages.size()-1);
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TicketMessageListener) {
            listener = (TicketMessageListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void onSendClicked(View view) {
       sendMessage();
    }

    /**
     * Filled from the arguments in onCreate and overwritten from the database on every
     * loadMessages.
     */
    private String ticketTitle;



    private void sendMessage() {
        String text = messageInput.getText().toString();


        // Empty input sends no request and adds no message.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // replace drops every "HC" in the username, so "HC123" becomes "123". createdAt is in
        // whole seconds, so 1700000000123 ms gives "1700000000". The message id stays null until
        // the server assigns one.
        final Message message = new Message(null,username.replace("HC",""),text, String.valueOf((System.currentTimeMillis()/1000)));
        // Marked unsynced and shown right away, before any network reply.
        message.setStatus(Message.STATUS_UNSYNC);
        messages.add(message);
        // The field is cleared after its text has been captured in text, which the request still
        // uses.
        messageInput.setText("");

        String URL = "https://api.example/ajax/ticket.php?action=send" +
                "&__nonce=NONCE_PLACEHOLDER&loginKey="+loginKey;

        // Form fields that getParams returns as the POST body.
        final Map<String, String> params = new HashMap<>();
        params.put("ticket", ticketId);

        params.put("message", text);


        StringRequest jsonRequest = new StringRequest(
                Request.Method.POST,
                URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        handleResponse(response);
                    }

                    public void handleResponse(String response) {
                        Log.d("FRAGMENT_MESSAGE", response);
                        try {
                            JSONObject json = new JSONObject(response);

                            int status = json.getInt("status");


                            // Only a JSON status of 200 counts as success. Any other status, or a
                            // body that is not valid JSON, stores the local unsynced message
                            // instead.
                            if (status==200){
                                JSONObject jsonMessage = json.getJSONObject("data");
                                Message msg = parseMessage(jsonMessage);
                                msg.setStatus(Message.STATUS_SYNC);
                                // a reload since the send has dropped the local copy: the server's is added
                                if (messages.contains(message))
                                    messages.set(messages.indexOf(message), msg);
                                else
                                    messages.add(msg);
                                // On success only the server's version is saved; the local
                                // unsynced copy is not written in this branch.
                                ticketDatabase.saveMessage(ticketId, msg);
                                messageAdapter.notifyDataSetChanged();
                                scrollToBottom();

                            }else
                            {
                                // Stores the unsynced copy so that it still appears after a reload
                                // from the database.
                                ticketDatabase.saveMessage(ticketId, message);
                            }

                        } catch (JSONException e) {
                            ticketDatabase.saveMessage(ticketId, message);
                            Log.d("TICKET_FRAGMENT", "error", e);
                        }
                    }
                },new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {


                Log.d("TICKET_MESSAGE", "e", error);

                // Network and HTTP errors also keep the unsynced message in the database.
                ticketDatabase.saveMessage(ticketId, message);
            }
        }
        ){
            // Volley sends the map returned here as the form-encoded POST body.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // The request runs asynchronously, so the lines below run before any reply arrives.
        RequestManager.getInstance(getContext()).addToRequestQueue(jsonRequest);


        // Shows the new message now, while the request is still in flight.
        messageAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    @Override
    public void onStart() {
        // Registered only between onStart and onStop, so broadcasts that arrive while the fragment
        // is stopped do not reload it.
        super.onStart();

        // Register to receive messages.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver,
                new IntentFilter("ticketMessage"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
    }

    /**
     * Fields are read in order. The first missing key leaves the rest unset and skips
     * setStatus(Message.STATUS_SYNC). The method never returns null.
     */
    public static Message parseMessage(JSONObject json) {
        Message message = new Message();
        try {
            message.setMessageId(json.getString("messageId"));
            message.setMessage(json.getString("message"));
            message.setTime(json.getString("time"));
            message.setUserId(json.getString("userId"));
            message.setStatus(Message.STATUS_SYNC);

        } catch (JSONException e) {
            // Do nothing here.
        }
        return message;
    }



    /**
     * Resets and refills the users and messages collections from the database for this ticket.
     * Each cursor row becomes a Message that keeps its stored "status", so unsynced messages saved
     * by sendMessage come back with that status. The adapter is notified and scrolled once per
     * row.
     */
    private void loadMessages(){

        // Load Ticket Title.
        ticketTitle = ticketDatabase.getTicket(ticketId).getTitle();
        listener.onTicketCreateStarted(ticketTitle);



        // Reset everything.
        users.clear();
        messages.clear();

        // Load chat users.
        ArrayList<User> userList = ticketDatabase.getUsers(ticketId);
        // If two rows share a user id, the later row's User replaces the earlier one.
        for (int i = 0; i<userList.size();i++) {
            users.put(userList.get(i).getUserId(),userList.get(i));
        }

        // Load Messages.
        Cursor cursor = ticketDatabase.getMessages(ticketId);
        // When moveToFirst is false there are no rows, and messages stays empty.
        if (cursor.moveToFirst()) {
            do {
                Message message = new Message();
                message.setMessageId(cursor.getString(cursor
                        .getColumnIndex("messageId")));
                message.setUserId(cursor.getString(cursor
                        .getColumnIndex("userId")));
                message.setMessage(cursor.getString(cursor
                        .getColumnIndex("message")));
                // The database column "createdAt" fills the message time.
                message.setTime(cursor.getString(cursor
                        .getColumnIndex("createdAt")));

                message.setStatus(cursor.getInt(cursor
                        .getColumnIndex("status")));

                messages.add(message);

                messageAdapter.notifyDataSetChanged();
                scrollToBottom();
            } while (cursor.moveToNext());
        }
        // Closed after the loop, and also when there were no rows.
        cursor.close();
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface TicketMessageListener {
        /**
         * The adapter receives this listener; this class itself calls only onTicketCreateStarted.
         */
        void onMessageSent(Message item);
        void onTicketCreateStarted(String title);
    }
}
