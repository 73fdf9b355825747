/*
 * Lists the offers of one task in a RecyclerView that is built in code, fetching them with a form
 * POST to the earn endpoint. Callers create the fragment with newInstance, so the login key is in
 * its arguments. They call setType and setTaskId before the view exists, because onCreateView is
 * the only place that starts the load. The response goes to showOffers, which refills the shared
 * offers list in place and then notifies the adapter. A non-200 status or unreadable JSON leaves
 * the list as it was.
 */
package app.eltalin.android.tasks;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.eltalin.android.inc.RequestManager;
import app.eltalin.android.inc.adapter.OfferBoxAdapter;
import app.eltalin.android.inc.model.offerInfo;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The offers of one task (e.g. a tournament's task), as offer boxes. The type and task id are set
 * before the fragment is added; an empty task id means there is no task, so nothing is listed.
 */
public class TaskFragment extends Fragment {

    private static final String ARG_LOGIN_KEY = "loginKey";

    /**
     * Both default to "" rather than null, so the form parameters always carry a value even when a
     * setter was never called.
     */
    private String type = "";
    private String taskId = "";
    /**
     * This is final and only ever cleared and refilled, because the adapter is given this exact
     * list object and would not see a replacement.
     */
    private final ArrayList<offerInfo> offers = new ArrayList<>();
    private OfferBoxAdapter adapter;

    public static TaskFragment newInstance(String loginKey) {
        TaskFragment fragment = new TaskFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LOGIN_KEY, loginKey);
        fragment.setArguments(args);
        return fragment;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setNestedScrollingEnabled(false);
        // A new adapter is made on every view creation, but it always wraps the same offers list,
        // so a recreated view shows whatever was already loaded.
        adapter = new OfferBoxAdapter(offers);
        list.setAdapter(adapter);
        // TextUtils.isEmpty is true for null as well as "", so either kind of missing task id
        // skips the network call and leaves the list empty.
        if (!TextUtils.isEmpty(taskId))
            loadOffers();
        return list;
    }

    /**
     * This is package-private so that code in the same package can trigger a reload after changing
     * type or taskId. It reads the login key from getArguments(), so the fragment must have been
     * made through newInstance, or the arguments are null.
     */
    void loadOffers() {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("taskId", taskId);
        String url = "https://app.example/ajax/earn.php?action=offers&__nonce=YOUR_API_NONCE&loginKey="
                + getArguments().getString(ARG_LOGIN_KEY);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> showOffers(response), error -> Log.d("TaskFragment", "offers error", error)) {
            @Override
            protected Map<String, String> getParams() {
                // Returns the map captured when loadOffers ran, so later calls to setType or
                // setTaskId do not change a request that is already queued.
                return params;
            }
        };
        RequestManager.getInstance(getContext()).addToRequestQueue(request);
    }

    private void showOffers(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // The status checked here is a field inside the JSON body, not the HTTP code. getInt
            // throws JSONException when it is missing, and the catch below swallows that.
            if (json.getInt("status") == 200) {
                offers.clear();
                // Gson maps the "data" array onto offerInfo[]. An empty array empties the list,
                // and a missing "data" key throws before the list is cleared.
                offers.addAll(Arrays.asList(new Gson().fromJson(json.getJSONArray("data").toString(), offerInfo[].class)));
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
