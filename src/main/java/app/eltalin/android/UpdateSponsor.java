/*
 * Lets the user confirm or edit a sponsor and registers it with the server. onCreate fills the
 * field with the sponsor WelcomePrefs holds, which LoginActivity takes from a refer link.
 * updateSponsor POSTs the trimmed text with field=sponsor and the stored login key. On status 200
 * the server's own sponsor and sponsor_bonus, not the typed text, go into UserPrefs, where
 * TeamFragment reads them. MainActivity then replaces this screen.
 */
package app.eltalin.android;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.eltalin.android.inc.LoginManager;
import app.eltalin.android.inc.RequestManager;
import app.eltalin.android.inc.UserPrefs;
import app.eltalin.android.inc.WelcomePrefs;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows the sponsor a refer link gave (WelcomePrefs); confirming sends it to the server, stores it
 * in UserPrefs and opens MainActivity.
 */
public class UpdateSponsor extends AppCompatActivity {

    private EditText sponsorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_sponsor);
        setTitle(R.string.title_update_sponsor);

        sponsorView = findViewById(R.id.sponsor);
        // Only a starting value; the user can edit it before confirming.
        sponsorView.setText(new WelcomePrefs(this).getSponsor());
        findViewById(R.id.btn_confirm).setOnClickListener(view -> updateSponsor());
    }

    private void updateSponsor() {
        String url = "https://app.example/ajax/user.php?__nonce=YOUR_API_NONCE&loginKey="
                + new LoginManager(this).getLoginKey();

        final Map<String, String> params = new HashMap<>();
        params.put("field", "sponsor");
        // Trimmed so that surrounding spaces are not sent; an empty field is still sent, and the
        // server decides.
        params.put("sponsor", sponsorView.getText().toString().trim());

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("status") == 200) {
                        JSONObject data = json.getJSONObject("data");
                        UserPrefs userPrefs = new UserPrefs(UpdateSponsor.this);
                        // Both values come from the answer, so UserPrefs holds what the server
                        // accepted.
                        userPrefs.setSponsor(data.getString("sponsor"));
                        userPrefs.setSponsorBonus(data.getString("sponsor_bonus"));
                        startActivity(new Intent(UpdateSponsor.this, MainActivity.class));
                        // Finishing means back does not return here once the sponsor is set.
                        finish();
                    } else {
                        showError(json.getString("err"));
                    }
                } catch (Exception e) {
                    // A body that is not JSON, or that lacks a key, shows a generic server error
                    // and keeps the screen open for another try.
                    showError(getString(R.string.error_server));
                    Crashlytics.logException(e);
                }
            }
        }, error -> {
            Crashlytics.logException(error);
            // Every Volley failure is reported as a missing connection, and the user can tap
            // confirm again.
            showError(getString(R.string.error_no_internet_connection));
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    private void showError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }
}
