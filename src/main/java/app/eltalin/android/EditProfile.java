/*
 * Fetches one member's name and username from the server and shows them. onCreate builds a POST to
 * user.php with field=member and the "username" extra, adds the stored login key to the query
 * string, and queues the request through the shared RequestManager. The response callback then
 * fills the two TextViews it captured.
 */
package app.eltalin.android;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.eltalin.android.inc.LoginManager;
import app.eltalin.android.inc.RequestManager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A member's profile (the "username" extra): name and username from the server.
 */
public class EditProfile extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        TextView name = findViewById(R.id.name);
        TextView username = findViewById(R.id.username);

        String url = "https://app.example/ajax/user.php?__nonce=YOUR_API_NONCE&loginKey="
                + new LoginManager(this).getLoginKey();
        final Map<String, String> params = new HashMap<>();
        params.put("field", "member");
        // The extra is sent as given; QuizLeaderboard puts the tapped leaderboard user's username
        // here.
        params.put("username", getIntent().getStringExtra("username"));

        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject json = new JSONObject(response);
                // Any status other than 200 shows the server's "err" text and leaves both fields
                // as the layout set them.
                if (json.getInt("status") != 200) {
                    Toast.makeText(this, json.getString("err"), Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject member = json.getJSONObject("data");
                name.setText(member.getString("name"));
                username.setText(member.getString("username"));
            } catch (Exception e) {
                // A body that is not JSON, or that lacks a key, ends here and is only logged, so
                // the screen stays unchanged.
                Crashlytics.logException(e);
            }
        }, error -> Crashlytics.logException(error)) {
            @Override
            protected Map<String, String> getParams() {
                // Returns the map built above; Volley reads it when it encodes the POST body.
                return params;
            }
        };
        RequestManager.getInstance(this).addToRequestQueue(request);
    }
}
