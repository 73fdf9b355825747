/*
 * Shows the user's username as a referral code. Tapping the code copies it to the clipboard, shows
 * it in a toast and opens a share of the referral URL. The toolbar menu offers the same share. The
 * UserPrefs instance built in onCreate supplies both the code and the URL, so onCreate must run
 * before any share.
 */
package app.eltalin.android;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.eltalin.android.inc.AppUtils;
import app.eltalin.android.inc.UserPrefs;

public class ReferActivity extends AppCompatActivity {

    UserPrefs referralManager;
    TextView referralCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer);

        ActionBar actionBar = getSupportActionBar();

        // Enable the Up button
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        referralCodeView = findViewById(R.id.referralCode);

        // Created before the click listener is set, so the listener and shareReferralLink read the
        // same preferences object. The username is read again on each tap rather than cached.
        referralManager = new UserPrefs(getApplicationContext());

        referralCodeView.setText(referralManager.getUsername());

        referralCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap does three things in this order: copy the code, show a toast with it,
                // then open the share of the referral URL.
                AppUtils.copyToClipboard(getApplicationContext(),referralManager.getUsername());
                Toast.makeText(getApplicationContext(), "Copied: " + referralManager.getUsername(), Toast.LENGTH_LONG).show();
                shareReferralLink();
            }
        });
    }

    private void shareReferralLink()
    {
        AppUtils.shareLink(referralManager.getReferralUrl(), ReferActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refer_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returning true for a handled item stops further dispatch. Any other id falls through to
        // the superclass.
        switch (id)
        {
            case R.id.action_share_referral_link:
            {
                shareReferralLink();
                return true;
            }

            // The Up arrow enabled in onCreate arrives as android.R.id.home and is handled as a
            // plain back press.
            case android.R.id.home:
            {
                onBackPressed();
                return  true;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
