/*
 * Collects a title and message and creates a support ticket by POSTing them, with the login key,
 * to the ticket endpoint. On success it stores the ticket in the local TicketDatabase and reports
 * the new id to the host activity, which must implement NewTicketListener. There are two entry
 * paths. The create button validates the input and then sends. setUser only queues a send, which
 * the next onCreateView fires without validation. Both paths share the params map, and the request
 * reads that map when Volley builds the body.
 */
package app.eltalin.android.support;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import app.eltalin.android.R;
import app.eltalin.android.inc.RequestManager;
import app.eltalin.android.inc.UserPrefs;
import app.eltalin.android.inc.database.TicketDatabase;
import app.eltalin.android.support.ticket.ticket;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewTicketFragment extends Fragment {
    private NewTicketListener listener;
    private EditText titleInput;
    private EditText messageInput;
    private MaterialButton createButton;
    private ProgressBar progressBar;
    /**
     * Request body. getParams returns this very map, so whatever it holds when Volley builds the
     * body is what is sent. setUser puts "user" here, sendTicket adds title and message, and
     * submitIfValid clears it first, so a button submit never carries "user".
     */
    private final HashMap<String, String> params = new HashMap<>();
    private String loginKey;
    /**
     * Set by setUser and cleared when sendTicket starts; only onCreateView reads it.
     */
    private boolean sendPending=false;

    /**
     * Passes the login key through the fragment's arguments Bundle, which is kept if the fragment
     * is recreated.
     */
    public static NewTicketFragment newInstance(String loginKey) {
        NewTicketFragment fragment = new NewTicketFragment();
        Bundle args = new Bundle();
        args.putString("loginKey", loginKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            loginKey = getArguments().getString("loginKey");
        }
        // onAttach has already run by this point and either set listener or thrown. The host is
        // told that creation started and receives the new-ticket title string.
        listener.onTicketCreateStarted(getResources().getString(R.string.action_new_ticket));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_ticket, container, false);
        this.titleInput = view.findViewById(R.id.title);
        this.messageInput = view.findViewById(R.id.message);
        this.createButton = view.findViewById(R.id.createTicket);
        this.progressBar = view.findViewById(R.id.progress);

        this.createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitIfValid();
            }
        });
        // Hides the spinner first; if a send is pending, sendTicket below turns it back on.
        setLoading(false);
        // The queued send runs here because the inputs and progress bar it uses only exist once
        // the view is inflated.
        if(sendPending){
            sendTicket();
        }
        return view;
    }

    public void setLoading(boolean loading){
        if(loading){
            this.progressBar.setVisibility(View.VISIBLE);
        }else{
            this.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement NewTicketListener, otherwise attaching fails at once
        // with a RuntimeException.
        if (context instanceof NewTicketListener) {
            listener = (NewTicketListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that responses arriving after detach skip the callbacks, since every call
        // site checks for null.
        listener = null;
    }

    private void sendTicket(){
        setLoading(true);
        // Cleared first so a later onCreateView does not send the same ticket a second time.
        this.sendPending = false;
        // The inputs are locked while the request runs. setFocusableInTouchMode(true) in both
        // callbacks makes them focusable again, because that call also sets focusable.
        this.titleInput.setFocusable(false);
        this.messageInput.setFocusable(false);
        String title = this.titleInput.getText().toString();
        String message = this.messageInput.getText().toString();

        // Retrieve which user is logged in
        // and create new ticket object
        ticket newTicket = new ticket();
        // A chat with a member is sent without a title; the server then names it "Chat with ...".
        newTicket.setTitle(TextUtils.isEmpty(title) ? getString(R.string.title_chat_with, params.get("user")) : title);
        UserPrefs prefs = new UserPrefs(getContext());
        // the answer may come after this fragment has left its activity
        final Context appContext = getContext().getApplicationContext();
        // The stored user id is the username with every "HC" removed, so "HC42" becomes "42".
        newTicket.setUserId(prefs.getUsername().replace("HC",""));
        // Creation time in whole seconds since the epoch; integer division drops the remainder, so
        // 5,500 ms gives "5".
        newTicket.setCreateAt(String.valueOf((System.currentTimeMillis() / 1000)));

        // Send new ticket to server
        NewTicketFragment.this.params.put("title", title);
        // The body carries the raw inputs. An empty title is sent empty, while the locally stored
        // ticket gets the generated chat title.
        NewTicketFragment.this.params.put("message", message);
        // loginKey is concatenated into the query string exactly as given, so any characters it
        // holds go into the URL unchanged.
        String baseUrl = "https://api.example/ajax/ticket.php?" + "action=create" + "&__nonce=YOUR_NONCE&" + "loginKey" + "=" + loginKey;
        StringRequest request = new StringRequest(Request.Method.POST, baseUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }
            public void handleResponse(String response){
                // The spinner and input focus are restored before parsing, so the form is usable
                // again whatever the response holds.
                setLoading(false);
                titleInput.setFocusableInTouchMode(true);
                messageInput.setFocusableInTouchMode(true);
                Log.d("NEW_TICKET_FRAGMENT",response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // This is the status field in the JSON body, separate from the HTTP code. On
                    // 200, "data" is the new ticket id: the ticket is stored with it and passed on.
                    if (jsonObject.getInt("status") == 200) {
                        Log.d("My Firebase", "New Ticked Created:" + response);
                        newTicket.setTicketId(jsonObject.getString("data"));
                        // Uses the application context captured before sending, because
                        // getContext() returns null once the fragment has been detached.
                        new TicketDatabase(appContext).insertTicket(newTicket);
                        if (listener != null)
                            listener.onTicketCreated(jsonObject.getString("data"));
                    }
                    // Otherwise report each error from the response
                    else {
                        JSONArray errArray = jsonObject.getJSONArray("err");
                        // The loop stops as soon as listener becomes null. For example, err
                        // ["a","b"] gives two onTicketError calls. A missing "err" array throws
                        // JSONException, which the catch turns into the generic server error.
                        for (int i = 0; i < errArray.length() && listener != null; i++) {
                            listener.onTicketError(errArray.getString(i));
                        }
                    }
                }catch (Exception e){
                    // Parse failures are logged, and an attached listener is told.
                    Log.d("NEW_TICKET_FRAGMENT","error",e);
                    e.printStackTrace();
                    if (listener != null)
                        listener.onTicketError(getResources().getString(R.string.error_server));
                }

                // The button is enabled again only after the success or error handling above;
                // submitIfValid disabled it.
                createButton.setFocusable(true);
                createButton.setClickable(true);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No body arrives on this path, so it only undoes the locks and spinner
                        // set by sendTicket before reporting.
                        setLoading(false);
                        titleInput.setFocusableInTouchMode(true);
                        messageInput.setFocusableInTouchMode(true);
                        createButton.setFocusable(true);
                        createButton.setClickable(true);
                        // Every Volley error is reported as a missing connection, whatever the
                        // real cause, while the fragment is still attached.
                        if (listener != null)
                            listener.onTicketError(getResources().getString(R.string.error_no_internet_connection));
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Returns the shared map itself, not a copy, so edits to params made before Volley
                // reads it also change the body.
                return params;
            }

        };
        // Queued on the shared request queue; Volley later runs one of the two listeners above on
        // the main thread.
        RequestManager.getInstance(getContext()).addToRequestQueue(request);
    }

    private void submitIfValid(){
        if(!validateInput()){
            return;
        }

        // Disabled to block a second submit while this one is in flight; both response callbacks
        // enable it again.
        this.createButton.setFocusable(false);
        this.createButton.setClickable(false);
        // Clearing drops any "user" left by setUser and the title and message of an earlier
        // attempt.
        params.clear();
        sendTicket();
    }

    /**
     * Only queues the send; nothing goes out until onCreateView sees sendPending. That path skips
     * validateInput, so the title may be empty and the local ticket then gets the chat title built
     * from this user id.
     */
    public void setUser(String userId){
        this.params.put("user", userId);
        this.sendPending = true;
    }

    private boolean validateInput(){
        String title = this.titleInput.getText().toString();
        String message = this.messageInput.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Title and message are both required
        if (TextUtils.isEmpty(title)) {
            // Only one field is flagged per call. If both are empty, only the title gets an error,
            // because the message is checked only after the title passes.
            this.titleInput.setError(getResources().getString(R.string.error_field_required));
            focusView = this.titleInput;
            cancel = true;
        } else if (TextUtils.isEmpty(message)) {
            this.messageInput.setError(getResources().getString(R.string.error_field_required));
            focusView = this.messageInput;
            cancel = true;
        }

        if (cancel) {
            // Focus the first field with an error
            focusView.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Implemented by the host activity. onTicketCreateStarted is called in onCreate, then each
     * send ends in either one onTicketCreated with the id or one onTicketError per error message.
     */
    public interface NewTicketListener {
        void onTicketCreateStarted(String title);
        void onTicketCreated(String ticketId);
        void onTicketError(String error);
    }
}
