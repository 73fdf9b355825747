/*
 * Hosts the support ticket screens in one fragment container. The ticket list is the root, and the
 * new-ticket form and per-ticket message views are pushed onto the back stack above it. Fragments
 * report back through the listener interfaces this class implements. A local broadcast or the
 * launch intent extras can open a ticket, or a chat with a member, directly. Each back-stack
 * change re-applies the action bar's Up button, and both receivers registered in onCreate are
 * removed in onDestroy.
 */
package app.eltalin.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Explode;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.eltalin.android.inc.LoginManager;
import app.eltalin.android.inc.NetworkStateChecker;
import app.eltalin.android.inc.database.TicketDatabase;
import app.eltalin.android.support.NewTicketFragment;
import app.eltalin.android.support.TicketListFragment;
import app.eltalin.android.support.TicketMessageFragment;
import app.eltalin.android.support.ticket.Message;
import app.eltalin.android.support.ticket.User;
import app.eltalin.android.support.ticket.ticket;

import com.google.android.material.snackbar.Snackbar;

public class SupportActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener, NewTicketFragment.NewTicketListener, TicketListFragment.TicketListListener, TicketMessageFragment.TicketMessageListener {

    TicketListFragment ticketListFragment;
    NewTicketFragment chatFragment;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    private LoginManager sessionManager;
    private final NetworkStateChecker networkReceiver = new NetworkStateChecker();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Content transitions have to be requested before super.onCreate and setContentView set up
        // the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setEnterTransition(new Explode());
            getWindow().setExitTransition(new Explode());
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        refreshActionBar();

        sessionManager = new LoginManager(SupportActivity.this);

        // both receivers are unregistered in onDestroy
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // listens for requests to open a ticket
        LocalBroadcastManager.getInstance(this).registerReceiver(openTicketReceiver, new IntentFilter("openTicket"));

        // Both fragments are created once with the current login key. The same new-ticket fragment
        // is pushed again each time onNewTicket runs.
        ticketListFragment = TicketListFragment.newInstance(sessionManager.getLoginKey(), 1);
        chatFragment = NewTicketFragment.newInstance(sessionManager.getLoginKey());
        // The list is shown without a back-stack entry, so it stays as the root that Up finally
        // leaves.
        showFragment(ticketListFragment);
        // Runs after the list is in place, so a ticket or chat opened from the extras is stacked
        // above it.
        handleLaunchIntent();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openTicketReceiver);
        super.onDestroy();
    }

    void showFragment(Fragment fragment) {
        replaceFragment(fragment, false);
    }

    /**
     * Replaces whatever the container holds. With forward set to true, the change goes on the back
     * stack, so Back or Up pops it and the previous fragment returns.
     */
    void replaceFragment(Fragment fragment, boolean forward) {

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.frag_slide_in, R.anim.frag_slide_out);
        fragmentTransaction.replace(R.id.fragment, fragment);
        if (forward) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onNewTicket() {
        // Pushed with forward set to true, so backing out returns to the ticket list.
        replaceFragment(chatFragment, true);
    }

    @Override
    public void onTicketCreateStarted(String title) {
        Log.d("SUPPORT_ACTIVITY", "title: " + title);
        try {
            getSupportActionBar().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("SUPPORT_ACTIVITY", "error", e);
        }
    }

    @Override
    public void onTicketError(String error) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.fragment), error, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorError));
        snackbar.show();
    }

    @Override
    public void onBackStackChanged() {
        refreshActionBar();
    }

    @Override
    public void onMessageSent(Message message) {

    }

    public void refreshActionBar() {
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        } catch (Exception e) {

        }

    }

    @Override
    public void onTicketCreated(String ticketId) {
        // The back press first pops the new-ticket form. The created ticket's messages then open
        // above the list, so Back from them returns to the list rather than the form.
        super.onBackPressed();
        openTicketById(ticketId);
    }

    public void openTicketById(String ticketId) {
        // Opening by id passes no title to the message view.
        SupportActivity.this.showTicketDetail(ticketId, null);
    }

    public void showTicketDetail(String ticketId, String ticketTitle) {
        // Each detail view is a new fragment pushed onto the back stack.
        TicketMessageFragment messages = TicketMessageFragment.newInstance(sessionManager.getLoginKey(), ticketId, ticketTitle, 1);
        replaceFragment(messages, true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up pops a pushed fragment first, and only at the root does it leave the activity. It
        // always returns true to mark the event as handled.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onSupportNavigateUp();
            super.onBackPressed();
        }

        return true;

    }

    @Override
    public void onTicketSelected(ticket ticket) {
        showTicketDetail(ticket.getTicketId(), ticket.getTitle());
    }

    /**
     * Handles the local "openTicket" broadcast. If the intent has no extras, the lookup throws
     * inside the try and the error is only logged.
     */
    private BroadcastReceiver openTicketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
            Log.d("MyFirebase", "Open Ticket broadcast received.");
            String ticketId = intent.getExtras().getString("ticketId");
            openTicketById(ticketId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        }
    };

    /**
     * handles the extras of the launch intent
     * */
    public void handleLaunchIntent()
    {
        Intent intent = SupportActivity.this.getIntent();
        try {

            // With no extras, or no "type" extra, the switch on a null string throws and the catch
            // only logs it, so a plain launch just shows the list. An unknown type matches no case
            // and does nothing.
            String type = intent.getExtras().getString("type");

            switch(type)
            {
                case "openTicket":
                    String ticketId = intent.getExtras().getString("ticketId");
                    SupportActivity.this.openTicketById(ticketId);
                break;

                case "chatWithMember":
                {
                    String username = intent.getExtras().getString("username");
                    openChatWithMember(username);
                }
                break;
            }

        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the member's stored user record. If it already has a ticket id, that ticket opens;
     * otherwise the new-ticket form is preset with the username and pushed.
     */
    private void openChatWithMember(String username) {
        TicketDatabase ticketDatabase = new TicketDatabase(this);
        User user = ticketDatabase.getUser(ticketDatabase.getUserId(username));
        if(!TextUtils.isEmpty(user.getTicketId()))
        {
            ticketListFragment.setLoading(false);
            openTicketById(user.getTicketId());
        } else {
            chatFragment.setUser(username);
            SupportActivity.this.onNewTicket();
        }
    }
}
