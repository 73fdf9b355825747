/*
 * Shows the locally stored support tickets in a RecyclerView and keeps that list current. onCreate
 * builds the shared tickets list, its adapter and the database helper, and subscribes to local
 * "ticket" and "ticketMessage" broadcasts. onCreateView wires the views and does the first load. A
 * broadcast, a swipe-to-refresh and the initial view all lead into reloadTickets, which refills
 * the same list object the adapter holds and shows either the list or the empty-state text. The
 * host activity must implement TicketListListener, and it receives new-ticket clicks and the
 * screen title on every start and resume.
 */
package app.eltalin.android.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.eltalin.android.R;
import app.eltalin.android.inc.database.TicketDatabase;
import app.eltalin.android.support.ticket.ticket;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link TicketListListener}
 * interface.
 */
public class TicketListFragment extends Fragment {

    // TODO: Customize parameter argument names
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Bundle key under which newInstance stores the login key; onCreate reads it back into
     * loginKey.
     */
    private static final String ARG_LOGIN_KEY = "loginKey";
    // TODO: Customize parameters
    private int columnCount = 1;
    /**
     * Set in onAttach from the host activity and cleared in onDetach, so callbacks only reach the
     * host while the fragment is attached.
     */
    private TicketListListener listener;
    private RecyclerView recyclerView;
    private TicketAdapter adapter;
    private FrameLayout loadingView;
    /**
     * The adapter is given this one list instance, and reloadTickets clears and refills it in
     * place so the adapter keeps seeing the current data.
     */
    private ArrayList<ticket> tickets;
    private TicketDatabase ticketDatabase;
    private TextView noTicketView;
    private SwipeRefreshLayout swipeRefresh;
    private String loginKey;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TicketListFragment() {
    }

    // TODO: Customize parameter initialization
    public static TicketListFragment newInstance(String loginKey, int columnCount) {
        // Values travel in the arguments Bundle so the framework can restore them when it
        // recreates the fragment through the empty constructor.
        TicketListFragment fragment = new TicketListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putString(ARG_LOGIN_KEY, loginKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, columnCount stays 1 and loginKey stays null.
        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            loginKey = getArguments().getString(ARG_LOGIN_KEY);
        }
        tickets = new ArrayList<>();
        ticketDatabase = new TicketDatabase(getContext());
        // onAttach has already run before onCreate, so listener here is the host activity.
        adapter = new TicketAdapter(tickets, listener);
        // One receiver is registered for two actions, and either broadcast triggers a full reload.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(ticketReceiver,
                new IntentFilter("ticket"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(ticketReceiver,
                new IntentFilter("ticketMessage"));
    }

    @Override
    public void onDestroy() {
        // Removes the receiver for both actions registered in onCreate.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(ticketReceiver);
        super.onDestroy();
    }

    /**
     * Ignores the intent's contents; any matching broadcast just reloads from the database.
     */
    private BroadcastReceiver ticketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TICKET_MESSAGE", "Ticket Broadcast Receiver");
            reloadTickets();
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_list, container, false);

        // Set the adapter
        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.list);
        loadingView = view.findViewById(R.id.loading);

        //add divider to recycler view
        DividerItemDecoration itemDecor = new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecor);


        // A count of 1 or less gives a single-column linear list; for example, 3 gives a
        // three-column grid.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
        }
        recyclerView.setAdapter(adapter);

        FloatingActionButton newTicket = view.findViewById(R.id.newTicket);
        newTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNewTicket();
            }
        });

        noTicketView = view.findViewById(R.id.noTicket);

        swipeRefresh = view.findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadTickets();
            }
        });
        // Fills the list as soon as the views exist; reloadTickets uses recyclerView, noTicketView
        // and swipeRefresh, which are assigned above.
        reloadTickets();
        return view;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time if the host cannot receive the callbacks this fragment makes.
        if (context instanceof TicketListListener) {
            listener = (TicketListListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The title is pushed here and again in onResume, so it is applied again whenever the
        // fragment returns to the foreground.
        listener.onTicketCreateStarted(getResources().getString(R.string.title_activity_support));
    }

    @Override
    public void onResume() {
        super.onResume();

        listener.onTicketCreateStarted(getResources().getString(R.string.title_activity_support));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Hides all three views first, then shows either noTicketView or recyclerView depending on
     * whether the database returned any tickets; for example, zero rows shows the empty text. It
     * also stops any swipe-refresh spinner and leaves the loading overlay hidden.
     */
    private void reloadTickets(){
        tickets.clear();
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        noTicketView.setVisibility(View.GONE);
        // Reads into a separate list, so the adapter's list is filled in a single step once the
        // query has returned.
        ArrayList<ticket> tempTickets = ticketDatabase.getTickets();
        for (int i=0;i<tempTickets.size();i++){
            Log.d("TICKET_MESSAGE","ticketId:"+tempTickets.get(i).getTicketId());
        }
        tickets.addAll(tempTickets);

        if (tickets.size()==0)
            noTicketView.setVisibility(View.VISIBLE);
        else
            recyclerView.setVisibility(View.VISIBLE);

        swipeRefresh.setRefreshing(false);
        // Called after the list is refilled, so the adapter redraws against the new contents.
        adapter.notifyDataSetChanged();

    }

    /**
     * Toggles only the overlay, and the next reloadTickets hides it again. Before the view exists
     * (a launch that opens a member's ticket) there is no overlay yet.
     */
    public void setLoading(boolean loading){
        if (loadingView == null) return;
        if (loading)
            loadingView.setVisibility(View.VISIBLE);
        else
            loadingView.setVisibility(View.GONE);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface TicketListListener {
        /**
         * The adapter receives this listener in onCreate; this class itself calls only onNewTicket
         * and onTicketCreateStarted.
         */
        void onTicketSelected(ticket item);
        void onTicketCreateStarted(String title);
        void onNewTicket();
    }
}
