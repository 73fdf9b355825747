/*
 * Lists the academy videos from earn.php with action=videos, under a fixed description, in the
 * shared list layout with its tabs hidden. The host activity must implement
 * OfferList.OfferLinkListener; onAttach casts it. A row click passes the decoded
 * OfferLinks.OfferLinkItem to the host's onOfferSelected. The login key travels from newInstance
 * through the arguments into the request's query string. Rows are built straight into the layout's
 * LinearLayout, once for each view creation.
 */
package app.eltalin.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.eltalin.android.earn.OfferList;
import app.eltalin.android.earn.offers.OfferLinks;
import app.eltalin.android.inc.RequestManager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The video academy: the video links of earn.php; a tapped one goes to the host's onOfferSelected.
 */
public class VideoAcademyFragment extends Fragment {

    /**
     * Set in onAttach; each row's click reads it when tapped.
     */
    private OfferList.OfferLinkListener host;

    public static VideoAcademyFragment newInstance(String loginKey) {
        VideoAcademyFragment fragment = new VideoAcademyFragment();
        Bundle args = new Bundle();
        args.putString("loginKey", loginKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here with a ClassCastException when
        // the fragment attaches.
        host = (OfferList.OfferLinkListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // The shared layout's tabs have no use on this screen.
        view.findViewById(R.id.tabs).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.details)).setText(R.string.video_academy_description);
        // findViewById infers LinearLayout from loadVideos' parameter, so the layout's list view
        // must be a LinearLayout.
        loadVideos(inflater, view.findViewById(R.id.list));
        return view;
    }

    private void loadVideos(LayoutInflater inflater, LinearLayout list) {
        String url = "https://app.example/ajax/earn.php?__nonce=YOUR_API_NONCE&loginKey="
                + getArguments().getString("loginKey");
        final Map<String, String> params = new HashMap<>();
        params.put("action", "videos");

        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject json = new JSONObject(response);
                // A refusal shows the err text and builds no rows.
                if (json.getInt("status") != 200) {
                    Toast.makeText(list.getContext(), json.getString("err"), Toast.LENGTH_LONG).show();
                    return;
                }
                JSONArray videos = json.getJSONArray("data");
                for (int i = 0; i < videos.length(); i++) {
                    // Each entry is turned back into a string so that Gson can map it to an
                    // OfferLinkItem.
                    OfferLinks.OfferLinkItem video = new Gson().fromJson(videos.getJSONObject(i).toString(), OfferLinks.OfferLinkItem.class);
                    // Inflated against list without attaching, so the row gets list's layout
                    // params before addView.
                    View row = inflater.inflate(R.layout.layout_button_with_description, list, false);
                    ((ImageView) row.findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_video);
                    ((TextView) row.findViewById(R.id.title)).setText(video.title);
                    // Each row captures its own decoded item, so a tap hands that video to the
                    // host.
                    row.setOnClickListener(v -> host.onOfferSelected(video));
                    list.addView(row);
                }
            } catch (Exception e) {
                // Rows added before a failing entry stay on screen; the later entries are not
                // shown.
                Crashlytics.logException(e);
            }
        }, error -> Crashlytics.logException(error)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        RequestManager.getInstance(inflater.getContext()).addToRequestQueue(request);
    }
}
