/*
 * Keeps welcome-flow state in the eltalin-welcome file: first launch, track id, sponsor, and
 * whether the main activity and wallet were shown. One editor, made in the constructor, serves
 * every setter on an instance. LoginManager reads isFirstTimeLaunch to decide on onFirstLaunch.
 */
package app.eltalin.android.inc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Welcome-flow flags kept in the "eltalin-welcome" file. Every setter writes synchronously with
 * commit().
 */
public class WelcomePrefs {
    // Shared Preferences
    SharedPreferences prefs;

    // Editor for Shared Preferences
    SharedPreferences.Editor editor;

    // Context
    Context context;

    // Shared Preference Mode
    int mode = Context.MODE_PRIVATE;

    public WelcomePrefs(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("eltalin-welcome", mode);
        editor = prefs.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean("IsFirstTimeLaunch", isFirstTime);
        editor.commit();
    }

    public void setTrackId(String tid){
        editor.putString("trackid", tid);
        editor.commit();
    }

    /**
     * This is a separate value from UserPrefs' sponsor key, because it lives in a different file.
     */
    public void setSponsor(String sponsor){
        editor.putString("sponsor", sponsor);
        editor.commit();
    }

    public String getSponsor(){
        return prefs.getString("sponsor", "");
    }

    public String getTrackId(){
        return prefs.getString("trackid", "");
    }

    public boolean isFirstTimeLaunch(){
        // Defaults to true, so a fresh install counts as a first launch until
        // setFirstTimeLaunch(false) is committed.
        return prefs.getBoolean("IsFirstTimeLaunch", true);
    }

    public boolean isMainActivityShown(){ return prefs.getBoolean("mainactivity", false); }

    public void setMainActivityShown(boolean flag) { setFlag("mainactivity", flag); }

    public boolean isWalletShown(){ return prefs.getBoolean("wallet", false); }

    public void setWalletShown(boolean flag){ setFlag("wallet", flag); }

    /**
     * Accepts any key; isMainActivityShown and isWalletShown read their keys with a default of
     * false.
     */
    public void setFlag(String flag, boolean value){
        editor.putBoolean(flag, value);
        editor.commit();
    }
}
