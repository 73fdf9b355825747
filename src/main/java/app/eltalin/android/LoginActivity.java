/*
 * Signs the user in with email and password. attemptLogin checks both fields locally, then POSTs
 * them with the device's ANDROID_ID to login.php. On status 200 the "key" inside "data" is stored
 * with the email through LoginManager.login and SplashScreen is started; this activity finishes so
 * back does not return to it. onCreate saves a refer link's trackId as the sponsor in
 * WelcomePrefs, whether or not sign-in later succeeds.
 */
package app.eltalin.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.eltalin.android.inc.LoginManager;
import app.eltalin.android.inc.RequestManager;
import app.eltalin.android.inc.WelcomePrefs;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sign-in screen: sends email and password to the server, stores the key it answers and lets
 * SplashScreen route from there. A refer link it is started with gives the sponsor.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText emailView;
    private EditText passwordView;
    /**
     * Created once in onCreate; it receives the email and key after a 200 answer.
     */
    private LoginManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.action_sign_in_short);

        session = new LoginManager(this);
        emailView = findViewById(R.id.email);
        passwordView = findViewById(R.id.password);
        findViewById(R.id.sign_in_button).setOnClickListener(view -> attemptLogin());

        // SplashScreen forwards a refer link as the intent's data; its trackId is the sponsor.
        Uri link = getIntent().getData();
        // Both checks are needed: a link without trackId leaves any stored sponsor untouched.
        if (link != null && link.getQueryParameter("trackId") != null) {
            new WelcomePrefs(this).setSponsor(link.getQueryParameter("trackId"));
        }
    }

    private void attemptLogin() {
        // Clears the marks from an earlier attempt, so only the field that fails now is flagged.
        emailView.setError(null);
        passwordView.setError(null);

        // The email is trimmed and the password is not, so spaces count as part of a password.
        final String email = emailView.getText().toString().trim();
        String password = passwordView.getText().toString();

        // Validation stops at the first empty field, email first, and focuses it; no request is
        // sent then.
        if (TextUtils.isEmpty(email)) {
            emailView.setError(getString(R.string.error_field_required));
            emailView.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            passwordView.setError(getString(R.string.error_field_required));
            passwordView.requestFocus();
            return;
        }

        String url = "https://service.example/ajax/login.php?__nonce=YOUR_API_NONCE&action=login";

        final Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        // The device ID is sent with the credentials in the same form body.
        params.put("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("status") == 200) {
                        // The key is stored before SplashScreen starts, so that screen finds a
                        // signed-in session.
                        session.login(email, json.getJSONObject("data").getString("key"));
                        startActivity(new Intent(LoginActivity.this, SplashScreen.class));
                        finish();
                    } else {
                        showError(json.getString("err"));
                    }
                } catch (Exception e) {
                    // A body that is not JSON, or that lacks status, data or key, shows a generic
                    // server error and stays on this screen.
                    showError(getString(R.string.error_server));
                    Crashlytics.logException(e);
                }
            }
        }, error -> {
            Crashlytics.logException(error);
            // Every Volley error, including a non-2xx HTTP status, is reported as a missing
            // connection.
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
