/*
 * Shows the user's team across three tabs: their own summary, the direct team and the sponsor.
 * Tabs 0 and 2 write to one text view from UserPrefs through ProfileFragment.details. Tab 1 hides
 * that view and shows a list that loadTeam fills from the server once for each view creation. The
 * login key comes in as an argument from newInstance and goes into the request's query string. A
 * tap on a member row opens SupportActivity in chatWithMember mode for that username.
 */
package app.eltalin.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.eltalin.android.inc.RequestManager;
import app.eltalin.android.inc.UserPrefs;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tabs my team (the user's own summary), direct team (members from the server; a tap opens a chat
 * with that member in SupportActivity) and my sponsor (UserPrefs).
 */
public class TeamFragment extends Fragment {

    // the tab to show; kept while there is no view, so selectTab works before the screen is shown
    private int tab;
    private TabLayout tabs;

    /**
     * The key is kept in the arguments, which the system restores when it re-creates the fragment.
     */
    public static TeamFragment newInstance(String loginKey) {
        TeamFragment fragment = new TeamFragment();
        Bundle args = new Bundle();
        args.putString("loginKey", loginKey);
        fragment.setArguments(args);
        return fragment;
    }

    public void selectTab(int tab) {
        this.tab = tab;
        // Without a view only the index is kept, and addTabs applies it in onCreateView.
        if (tabs != null)
            tabs.getTabAt(tab).select();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        TextView details = view.findViewById(R.id.details);
        LinearLayout list = view.findViewById(R.id.list);
        UserPrefs prefs = new UserPrefs(inflater.getContext());

        tabs = view.findViewById(R.id.tabs);
        tabs.addOnTabSelectedListener(new ProfileFragment.TabListener() {
            @Override
            public void onTabSelected(TabLayout.Tab selected) {
                tab = selected.getPosition();
                // Tab 1 shows the member list; the other two tabs share the text view.
                list.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
                details.setVisibility(tab == 1 ? View.GONE : View.VISIBLE);
                // Every tab other than 0 gets the sponsor lines; on tab 1 the text is still set
                // but stays hidden.
                details.setText(tab == 0
                        ? ProfileFragment.details(details.getContext(), R.array.labels_my_team,
                                prefs.getName(), prefs.getUsername(), prefs.getReferralUrl())
                        : ProfileFragment.details(details.getContext(), R.array.labels_sponsor,
                                prefs.getSponsor(), prefs.getSponsorBonus()));
            }
        });
        // The listener is already registered, so selecting the remembered tab here fires it for
        // the first fill.
        ProfileFragment.addTabs(tabs, tab, R.string.title_my_team, R.string.title_direct_team, R.string.title_my_sponsor);
        // The request starts at once, whichever tab is showing.
        loadTeam(inflater, list);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tabs = null;
    }

    /**
     * Rows are appended to list without clearing it; each new view brings its own freshly inflated
     * list.
     */
    private void loadTeam(LayoutInflater inflater, LinearLayout list) {
        String url = "https://app.example/ajax/user.php?__nonce=YOUR_API_NONCE&loginKey="
                + getArguments().getString("loginKey");
        final Map<String, String> params = new HashMap<>();
        params.put("field", "team");

        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject json = new JSONObject(response);
                // A refusal shows the err text and adds no rows.
                if (json.getInt("status") != 200) {
                    Toast.makeText(list.getContext(), json.getString("err"), Toast.LENGTH_LONG).show();
                    return;
                }
                JSONArray team = json.getJSONArray("data");
                for (int i = 0; i < team.length(); i++)
                    list.addView(memberRow(inflater, list, team.getJSONObject(i)));
            } catch (Exception e) {
                // A bad body or member is only logged; rows added before the failing entry stay on
                // screen.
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

    /**
     * Throws if the member lacks username, name or avatar, which stops loadTeam's loop at that
     * entry.
     */
    private View memberRow(LayoutInflater inflater, LinearLayout list, JSONObject member) throws Exception {
        String username = member.getString("username");
        View row = inflater.inflate(R.layout.layout_button_with_description, list, false);
        ((TextView) row.findViewById(R.id.title)).setText(member.getString("name"));
        ((TextView) row.findViewById(R.id.subtitle)).setText(username);
        // The two zeros are Volley's default and error image ids; with 0 it sets neither, so the
        // thumbnail changes only when the avatar arrives.
        RequestManager.getInstance(inflater.getContext()).getImageLoader().get(member.getString("avatar"),
                ImageLoader.getImageListener((ImageView) row.findViewById(R.id.thumbnail), 0, 0));
        // The click uses the username captured above, so each row opens a chat with its own
        // member.
        row.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), SupportActivity.class);
            intent.putExtra("type", "chatWithMember");
            intent.putExtra("username", username);
            startActivity(intent);
        });
        return row;
    }
}
