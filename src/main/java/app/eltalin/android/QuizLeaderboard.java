/*
 * Lists the ranked players of one quiz and opens a player's profile on tap. onCreate decodes the
 * quiz from the intent extra with Gson and wires an empty users list into LeaderboardAdapter and
 * the RecyclerView. loadLeaderboard then POSTs the quiz id and refills that same list from the
 * response. The adapter holds the list this activity changes, so a load must clear and add in
 * place and then notify. Taps come back through click, since the activity is the adapter's
 * LeaderboardClickListener.
 */
package app.eltalin.android;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.eltalin.android.inc.LoginManager;
import app.eltalin.android.inc.RequestManager;
import app.eltalin.android.inc.adapter.LeaderboardAdapter;
import app.eltalin.android.inc.model.LeaderboardUser;
import app.eltalin.android.inc.model.Quiz;
import app.eltalin.android.leaderboard.LeaderboardHost;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ranked players of one quiz, passed in as the JSON "quiz" intent extra. A tap on a player
 * opens their profile.
 */
public class QuizLeaderboard extends AppCompatActivity implements LeaderboardHost.LeaderboardClickListener {
    Quiz quiz;
    Gson gson;
    LoginManager session;
    RecyclerView leaderboardList;
    ArrayList<LeaderboardUser> users;
    LeaderboardAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_leaderboard);

        gson = new Gson();
        session = new LoginManager(this);
        // The "quiz" extra is required: the title, and the id that loadLeaderboard sends, both
        // come from this object.
        quiz = gson.fromJson(getIntent().getStringExtra("quiz"), Quiz.class);
        setTitle(quiz.getTitle());

        users = new ArrayList<>();
        // The adapter keeps this list, so later loads refill it in place instead of replacing it.
        adapter = new LeaderboardAdapter(users, this);
        leaderboardList = findViewById(R.id.leaderboard);
        leaderboardList.setLayoutManager(new LinearLayoutManager(this));
        leaderboardList.setAdapter(adapter);

        loadLeaderboard();
    }

    void loadLeaderboard() {
        final HashMap<String, String> params = new HashMap<>();
        // The id goes into the form body as a decimal string.
        params.put("quizId", String.valueOf(quiz.getQuizId()));
        String url = "https://quiz.example/ajax/quiz.php?action=leaderboard&__nonce=YOUR_NONCE&loginKey=" + session.getLoginKey();
        StringRequest postReq = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject respObject = new JSONObject(response);
                        if (respObject.getInt("status") == 200) {
                            JSONArray data = respObject.getJSONArray("data");
                            // Cleared first, so a repeated load does not append the same players
                            // twice.
                            users.clear();
                            for (int i = 0; i < data.length(); i++)
                                users.add(gson.fromJson(data.getJSONObject(i).toString(), LeaderboardUser.class));
                            adapter.notifyDataSetChanged();
                        } else
                            showToast(respObject.getString("err"));
                    } catch (JSONException e) {
                        // A bad body is only printed; the list keeps whatever it already showed.
                        e.printStackTrace();
                    }
                },
                error -> showToast(getString(R.string.error_no_internet_connection))
        ) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        RequestManager.getInstance(this).addToRequestQueue(postReq);
    }

    void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void click(LeaderboardUser user) {
        // EditProfile loads that username's name and username from the server.
        Intent intent = new Intent(this, EditProfile.class);
        intent.putExtra("username", user.getUsername());
        startActivity(intent);
    }
}
