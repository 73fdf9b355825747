/*
 * Shows one list that swaps between the two tabs. loadList clears items and posts a request for
 * the current tab, and showList fills items from the JSON data, dropping answers for a tab no
 * longer shown. items, selectedTab and the list view are shared by the tab listener, the Volley
 * callbacks and the adapter, all on the main thread. A tapped tournament starts its activity at
 * once, while a tapped quiz first sends participate and starts play only on success. Activities
 * are started from the host activity with REQUEST_GAME, and any result passed back through
 * onActivityResult reloads the tab.
 */
package app.eltalin.android.gamezone;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.eltalin.android.QuizPlayActivity;
import app.eltalin.android.R;
import app.eltalin.android.TournamentActivity;
import app.eltalin.android.inc.RequestManager;
import app.eltalin.android.inc.model.Quiz;
import app.eltalin.android.inc.model.Tournament;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game zone: tab 0 lists the tournaments of the active zone, tab 1 the quizzes. A tournament
 * opens TournamentActivity; a quiz is joined first and then played in QuizPlayActivity.
 */
public class GameZoneFragment extends Fragment {

    private static final String ARG_LOGIN_KEY = "loginKey";
    // Request code MainActivity hands back to this fragment, so the list reloads on return.
    public static final int REQUEST_GAME = 2;

    /**
     * Read from the arguments in onCreate and appended to every request URL; stays null when there
     * are no arguments.
     */
    private String loginKey;
    // Kept while there is no view, so selectTab works before the fragment is shown.
    private int selectedTab = 0;
    private TabLayout tabs;
    private RecyclerView list;
    /**
     * After a load it holds only Tournament or only Quiz objects, since showList fills it from a
     * single tab's answer; the adapter reads it directly.
     */
    private final ArrayList<Object> items = new ArrayList<>();
    private final Gson gson = new Gson();

    /**
     * The key travels in the argument Bundle, so it is still there when the system recreates the
     * fragment.
     */
    public static GameZoneFragment newInstance(String loginKey) {
        GameZoneFragment fragment = new GameZoneFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LOGIN_KEY, loginKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            loginKey = getArguments().getString(ARG_LOGIN_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_zone, container, false);
        list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new GameAdapter());

        tabs = view.findViewById(R.id.tabs);
        // A tab is added as selected only if it matches selectedTab, so a tab chosen through
        // selectTab before the view existed is the one shown.
        tabs.addTab(tabs.newTab().setText(R.string.title_active_zone), selectedTab == 0);
        tabs.addTab(tabs.newTab().setText(R.string.title_quiz), selectedTab == 1);
        // The listener is attached after the tabs, so the initial selection does not trigger a
        // load; the explicit loadList below does the first one.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                loadList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                loadList();
            }
        });
        loadList();
        return view;
    }

    /**
     * 0 = active zone (tournaments), 1 = quizzes.
     */
    public void selectTab(int tab) {
        selectedTab = tab;
        // Without a view only the index is kept for onCreateView; with one, select() runs the tab
        // listener, which stores the index and loads, or reloads if the tab was already shown.
        if (getView() != null)
            tabs.getTabAt(tab).select();
    }

    /**
     * The tutorial ends on the game zone, so the active zone is shown.
     */
    public void onTutorialFinished() {
        selectTab(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning result reloads the current tab, whatever its codes; it is skipped
        // without a view because loadList needs the list.
        if (getView() != null)
            loadList();
    }

    /**
     * Must not run before onCreateView, since it uses list.
     */
    void loadList() {
        // The tab is captured now so showList can tell whether its answer still belongs to the tab
        // on screen.
        final int tab = selectedTab;
        // Old rows go at once, so the other tab's items never show while waiting; on any failure
        // the list simply stays empty.
        items.clear();
        list.getAdapter().notifyDataSetChanged();
        String url = "https://app.example/ajax/" + (tab == 0 ? "tournament.php" : "quiz.php")
                + "?action=list&__nonce=YOUR_API_NONCE&loginKey=" + loginKey;
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> showList(tab, response), error -> Log.d("GameZone", "list error", error));
        RequestManager.getInstance(getContext()).addToRequestQueue(request);
    }

    private void showList(int tab, String response) {
        // an answer for a tab that is no longer shown is dropped
        if (tab != selectedTab || getView() == null)
            return;
        try {
            JSONObject json = new JSONObject(response);
            // Any status but 200 leaves the list empty, as loadList already cleared it.
            if (json.getInt("status") != 200)
                return;
            String data = json.getJSONArray("data").toString();
            // Cleared again so two answers for the same tab, e.g. after a reselect, don't double
            // the rows.
            items.clear();
            // Gson parses the data array as Tournament or Quiz objects according to the tab the
            // request was made for.
            items.addAll(Arrays.asList(tab == 0 ? gson.fromJson(data, Tournament[].class)
                    : gson.fromJson(data, Quiz[].class)));
            list.getAdapter().notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void openTournament(Tournament tournament) {
        Intent intent = new Intent(getContext(), TournamentActivity.class);
        // putExtra with an object needs Tournament to be Parcelable or Serializable; the host
        // activity starts it, so the result returns through the host.
        intent.putExtra("tournament", tournament);
        getActivity().startActivityForResult(intent, REQUEST_GAME);
    }

    /**
     * The server takes the fee in coins and answers the participateId, or refuses with err.
     */
    void participate(Quiz quiz) {
        Map<String, String> params = new HashMap<>();
        // quizId goes in the POST body through getParams, while loginKey travels in the URL.
        params.put("quizId", String.valueOf(quiz.getQuizId()));
        String url = "https://quiz.example/ajax/quiz.php?action=participate&__nonce=YOUR_NONCE&loginKey=" + loginKey;
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> onParticipated(quiz, response), error -> Log.d("GameZone", "participate error", error)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        RequestManager.getInstance(getContext()).addToRequestQueue(request);
    }

    private void onParticipated(Quiz quiz, String response) {
        // No activity means the fragment was detached while the request ran, so the answer is
        // dropped.
        if (getActivity() == null)
            return;
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("status") == 200) {
                // data holds the participateId, which is set on the quiz before the quiz is passed
                // on.
                quiz.setParticipateId(json.getInt("data"));
                Intent intent = new Intent(getContext(), QuizPlayActivity.class);
                // The quiz travels as a Gson JSON string, so QuizPlayActivity gets a copy that
                // includes the participateId.
                intent.putExtra("quiz", gson.toJson(quiz));
                getActivity().startActivityForResult(intent, REQUEST_GAME);
            } else {
                // A refusal shows the server's err text; if err is missing, the exception is only
                // printed.
                Toast.makeText(getContext(), json.getString("err"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One row per tournament or quiz: thumbnail, title and a line of its costs.
     */
    class GameAdapter extends RecyclerView.Adapter<GameAdapter.GameViewHolder> {

        @Override
        public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GameViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.game_zone_item, parent, false));
        }

        @Override
        public void onBindViewHolder(GameViewHolder holder, int position) {
            // Anything that isn't a Tournament is taken to be a Quiz, since items holds only these
            // two.
            Object item = items.get(position);
            String thumbnail;
            if (item instanceof Tournament) {
                Tournament tournament = (Tournament) item;
                thumbnail = tournament.getThumbnail();
                holder.title.setText(tournament.getTitle());
                holder.subtitle.setText(getString(R.string.game_tournament_row, tournament.getCost(),
                        tournament.getParticipationText()));
                // The click listener is set on every bind, so a recycled row acts on the item it
                // now shows.
                holder.itemView.setOnClickListener(v -> openTournament(tournament));
            } else {
                Quiz quiz = (Quiz) item;
                thumbnail = quiz.getThumbnail();
                holder.title.setText(quiz.getTitle());
                holder.subtitle.setText(getString(R.string.game_quiz_row, quiz.getFee(), quiz.getPayout(),
                        quiz.getDuration()));
                holder.itemView.setOnClickListener(v -> participate(quiz));
            }
            // Cleared first so a recycled row doesn't show the previous item's image while this
            // one loads.
            holder.thumbnail.setImageDrawable(null);
            // the request of the row this holder showed before answers no more
            if (holder.imageRequest != null)
                holder.imageRequest.cancelRequest();
            holder.imageRequest = RequestManager.getInstance(getContext()).getImageLoader().get(thumbnail, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader answers at once, with a null bitmap when the image
                    // isn't cached, and again when it arrives; the check skips the empty answer.
                    if (response.getBitmap() != null)
                        holder.thumbnail.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class GameViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            TextView title;
            TextView subtitle;
            /**
             * The image load this row started, kept so the next bind can cancel it.
             */
            ImageLoader.ImageContainer imageRequest;

            GameViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.thumbnail);
                title = view.findViewById(R.id.title);
                subtitle = view.findViewById(R.id.subtitle);
            }
        }
    }

    /**
     * MainActivity, the host, implements it; the game zone needs nothing from it yet.
     */
    public interface GameZoneListener {
    }
}
