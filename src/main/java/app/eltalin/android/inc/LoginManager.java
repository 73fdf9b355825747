/*
 * Keeps the login state, email and key in the LOGIN_PREFERENCES file and checks the key with the
 * server. login stores them with LOGIN_SUCCESS set to true, and isLoggedIn and getLoginKey read
 * them back. validateLogin posts the stored key with the device's ANDROID_ID. A 200 response fills
 * UserPrefs and stores the login again. Any other response is routed by WelcomePrefs' first-launch
 * flag and the stored LOGIN_SUCCESS flag. Every outcome reaches the caller only through a
 * LoginCallback method.
 */
package app.eltalin.android.inc;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import app.eltalin.android.R;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginManager {


    private SharedPreferences prefs;
    private Context context;


    public LoginManager(Context context) {
        this.context = context;
        // The same file name is opened again in getLoginKey and in the non-200 branch of
        // requestLoginValidation, so all three read the same values.
        prefs = context.getSharedPreferences("LOGIN_PREFERENCES", Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor prefsEditor(){
        return prefs.edit();

    }

    /**
     * False until login has run once; within this class saveLogin is only called with true, so
     * here it never goes back to false.
     */
    public boolean isLoggedIn(){
        return prefs.getBoolean("LOGIN_SUCCESS", false);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so
     * isLoggedIn and getLoginKey see the new values as soon as this returns.
     */
    private void saveLogin(Boolean status, String email, String token){
        SharedPreferences.Editor editor = prefsEditor();
        editor.putBoolean("LOGIN_SUCCESS", status);
        editor.putString("LOGIN_PRIVATE_KEY", token);
        editor.putString("email", email);
        editor.apply();
    }

    public void login(String email, String token){
        saveLogin(true, email, token);
    }

    /**
     * Returns the empty string before any login, and validateLogin then posts an empty loginKey.
     */
    public String getLoginKey(){
        SharedPreferences prefs = context.getSharedPreferences("LOGIN_PREFERENCES", Context.MODE_PRIVATE);
        return prefs.getString("LOGIN_PRIVATE_KEY", "");
    }

    public void validateLogin(LoginCallback loginCallback){
        requestLoginValidation(loginCallback);
    }

    /**
     * The request goes straight onto the queue rather than through
     * RequestManager.addToRequestQueue, so it keeps Volley's default retry policy, not the
     * 30-second, zero-retry one.
     */
    private void requestLoginValidation(final LoginCallback loginCallback){


        RequestQueue reqQueue = RequestManager.getInstance(context).getRequestQueue();

        String url = "https://service.example/ajax/login.php?__nonce=YOUR_API_NONCE&action=validateKey";

        final Map<String, String> params = new HashMap<>();
        // params is built once, when validation starts, and getParams returns this same map, so
        // the posted key is the one stored at that moment.
        params.put("loginKey", getLoginKey());
        params.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing or non-integer status throws into the catch below and is reported
                    // as error_server.
                    if(json.getInt("status") == 200)
                    {

                        // Each field is read with getString, which throws when the key is absent.
                        // A missing field stops the sequence, keeps the fields already committed,
                        // and ends in onError. The response field account is stored through
                        // setAccountNo.
                        UserPrefs userPrefs = new UserPrefs(context);
                        userPrefs.setUsername(json.getString("username"));
                        userPrefs.setReferralUrl(json.getString("referralUrl"));
                        userPrefs.setName(json.getString("name"));
                        userPrefs.setEmail(json.getString("email"));
                        userPrefs.setPaytm(json.getString("paytm"));
                        userPrefs.setIfsc(json.getString("ifsc"));
                        userPrefs.setBank(json.getString("bank"));
                        userPrefs.setBranch(json.getString("branch"));
                        userPrefs.setAccountNo(json.getString("account"));
                        userPrefs.setPayee(json.getString("payee"));
                        userPrefs.setPan(json.getString("pan"));
                        userPrefs.setAadhaar(json.getString("aadhaar"));
                        userPrefs.setGender(json.getString("gender"));
                        userPrefs.setProfession(json.getString("profession"));
                        userPrefs.setCountry(json.getString("country"));
                        userPrefs.setPhone(json.getString("phone"));
                        userPrefs.setSponsor(json.getString("sponsor"));
                        userPrefs.setSponsorBonus(json.getString("sponsor_bonus"));
                        userPrefs.setAvatar(json.getString("avatar"));
                        userPrefs.setDob(json.getString("dob"));

                        // The email and key stored by login come from the nested data object, not
                        // from the top-level email saved in UserPrefs above.
                        JSONObject data = json.getJSONObject("data");

                        login(data.getString("email"), data.getString("key"));
                        // The checks run in order, so a short phone wins over a missing sponsor.
                        // For example, phone "98765" (5 characters) gives onPhoneMissing even with
                        // no sponsor. onComplete needs a phone of 10 or more characters and a
                        // non-empty sponsor.
                        if(userPrefs.getPhone().length()<10)
                            loginCallback.onPhoneMissing();
                        else if(TextUtils.isEmpty(userPrefs.getSponsor()))
                                loginCallback.onSponsorMissing();
                        else
                            loginCallback.onComplete();

                    }else {
                        // For any non-200 status, a first launch comes first; isFirstTimeLaunch
                        // stays true until setFirstTimeLaunch(false) is committed.
                        WelcomePrefs prefs = new WelcomePrefs(context);
                        if(prefs.isFirstTimeLaunch()) {
                            loginCallback.onFirstLaunch();
                        }else {
                            // A device that has logged in before gets the server's err text; one
                            // that never has is sent to login.
                            Boolean status = context.getSharedPreferences("LOGIN_PREFERENCES", Context.MODE_PRIVATE).getBoolean("LOGIN_SUCCESS", false);
                            if(status)
                                loginCallback.onError(json.getString("err"));
                            else
                                loginCallback.onLoginRequired();
                        }
                    }
                }catch (Exception e){
                    // The callbacks run inside this try too, so an exception thrown by one of them
                    // also ends here.
                    loginCallback.onError(context.getString(R.string.error_server));
                    Crashlytics.logException(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Crashlytics.logException(error);
                Log.d("login.php", "error", error);
                // Volley reports timeouts and HTTP error status codes here as well, and all of
                // them are shown as no internet connection.
                loginCallback.onError(context.getString(R.string.error_no_internet_connection));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Declares the body as form-encoded, which matches the key/value pairs returned by
                // getParams.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };
        reqQueue.add(request);
    }

    public interface LoginCallback {
        void onComplete();
        void onError(String error);
        void onLoginRequired();
        void onPhoneMissing();
        void onSponsorMissing();
        void onFirstLaunch();
    }

}
