/*
 * Builds the free-coin screen from two earn.php calls, one for task buttons and one for offers,
 * each filling its own RecyclerView. onCreateView creates each list empty, gives it to its
 * adapter, and passes list and adapter to the generic load. load appends the decoded "data" items
 * and then notifies the adapter. Task taps go to the host's onScreenAction; the host must
 * implement EarnActions.ActionListener, which onAttach casts. The two requests are independent, so
 * either list may fill first, or stay empty if its call fails.
 */
package app.eltalin.android.earn;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.eltalin.android.R;
import app.eltalin.android.inc.RequestManager;
import app.eltalin.android.inc.adapter.EarnCoinTaskAdapter;
import app.eltalin.android.inc.adapter.OfferListAdapter;
import app.eltalin.android.inc.model.EarnCoinTaskButton;
import app.eltalin.android.inc.model.offerInfo;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Free coins: the task buttons and the offers of earn.php. A tapped task hands its action to the
 * host; a tapped offer opens OfferActivity (OfferListAdapter).
 */
public class EarnCoinTaskActions extends Fragment {

    /**
     * Set in onAttach; the task adapter's click lambda reads it on every tap.
     */
    private EarnActions.ActionListener host;

    public static EarnCoinTaskActions newInstance(String loginKey) {
        EarnCoinTaskActions fragment = new EarnCoinTaskActions();
        Bundle args = new Bundle();
        args.putString("loginKey", loginKey);
        fragment.setArguments(args);
        return fragment;
    }

    public interface EarnCoinTaskClickListener {
        void click(EarnCoinTaskButton button);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails here with a ClassCastException.
        host = (EarnActions.ActionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_earn_coin, container, false);

        // The adapter keeps this list, and load appends to it in place.
        ArrayList<EarnCoinTaskButton> buttons = new ArrayList<>();
        // Each tapped button's action string goes straight to the host.
        RecyclerView.Adapter<?> taskAdapter = new EarnCoinTaskAdapter(buttons, button -> host.onScreenAction(button.getAction()));
        ((RecyclerView) view.findViewById(R.id.tasks)).setAdapter(taskAdapter);
        load("tasks", EarnCoinTaskButton.class, buttons, taskAdapter);

        ArrayList<offerInfo> offers = new ArrayList<>();
        RecyclerView.Adapter<?> offerAdapter = new OfferListAdapter(getActivity(), offers);
        ((RecyclerView) view.findViewById(R.id.offers)).setAdapter(offerAdapter);
        // Queued right after the tasks request; neither waits for the other.
        load("offers", offerInfo.class, offers, offerAdapter);
        return view;
    }

    /**
     * Fills the list with the "data" items of earn.php for that action; a refusal is shown.
     */
    private <T> void load(String action, Class<T> type, List<T> items, RecyclerView.Adapter<?> adapter) {
        // Taken once here, so the response callback uses the context from the time of the call.
        Context context = getContext();
        String url = "https://app.example/ajax/earn.php?__nonce=YOUR_API_NONCE&loginKey="
                + getArguments().getString("loginKey");
        final Map<String, String> params = new HashMap<>();
        params.put("action", action);

        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject json = new JSONObject(response);
                // A non-200 status shows the err text and leaves the list empty.
                if (json.getInt("status") != 200) {
                    Toast.makeText(context, json.getString("err"), Toast.LENGTH_LONG).show();
                    return;
                }
                JSONArray data = json.getJSONArray("data");
                Gson gson = new Gson();
                for (int i = 0; i < data.length(); i++)
                    items.add(gson.fromJson(data.getJSONObject(i).toString(), type));
                // A single notify once every item is added.
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                // A bad body or entry is only logged.
                Crashlytics.logException(e);
            }
        }, error -> Crashlytics.logException(error)) {
            @Override
            protected Map<String, String> getParams() {
                // Returns the map built above, which holds only the action.
                return params;
            }
        };
        RequestManager.getInstance(context).addToRequestQueue(request);
    }
}
