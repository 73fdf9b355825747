/*
 * Shows the first-launch page; its button turns the first-launch flag in WelcomePrefs off, opens
 * LoginActivity, and finishes this activity so back does not return here.
 */
package app.eltalin.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.eltalin.android.inc.WelcomePrefs;

/**
 * First-launch page: its button ends the first launch and opens LoginActivity.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        findViewById(R.id.btn_get_started).setOnClickListener(view -> {
            new WelcomePrefs(this).setFirstTimeLaunch(false);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        });
    }
}
