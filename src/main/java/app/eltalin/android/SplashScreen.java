/*
 * Startup screen that asks LoginManager to check the stored login, then routes to the main, login
 * or welcome screen from the callback it gets back. While that check runs, onStart plays the logo
 * and credit animations and asks Firebase Dynamic Links for a pending link. A referral link stores
 * its trackId in WelcomePrefs and opens the login screen. A failed check shows a dialog offering
 * sign-in, or a retry that reruns the same check with the same callback. Each route ends with
 * finish, so the splash does not stay on the back stack.
 */
package app.eltalin.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.eltalin.android.inc.LoginManager;
import app.eltalin.android.inc.WelcomePrefs;
import app.eltalin.android.inc.animation.BounceInterpolator;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Set;

public class SplashScreen extends AppCompatActivity {

    View splashContainer;
    ProgressBar progressBar;
    ImageView logo;
    LinearLayout creditView;
    LoginManager sessionManager;
    WelcomePrefs referralTracker;

    /**
     * One callback object serves the first check and every retry from the error dialog. A missing
     * phone and a missing sponsor both still lead to the main screen.
     */
    LoginManager.LoginCallback startupListener = new LoginManager.LoginCallback() {
        @Override
        public void onComplete() {
            goToMain();
        }

        @Override
        public void onError(String error) {
            showError(error);
        }

        @Override
        public void onLoginRequired() {
            goToLogin();
        }

        @Override
        public void onPhoneMissing() {
            goToMain();
        }

        @Override
        public void onSponsorMissing() {
            goToMain();
        }

        @Override
        public void onFirstLaunch() {
            // Subscribes the device to the first-time-user messaging topic before the welcome flow
            // opens, then closes the splash.
            FirebaseMessaging.getInstance().subscribeToTopic("FirstTimeUser");

            Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The indeterminate progress feature must be requested before setContentView, because
        // window features cannot be added once content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(true);
        setContentView(R.layout.activity_splash_screen);

        referralTracker = new WelcomePrefs(getApplicationContext());
        sessionManager = new LoginManager(SplashScreen.this);
        // The outcome of the check arrives later through startupListener. The views bound below
        // are used by the animations in onStart and by showError.
        sessionManager.validateLogin(startupListener);
        splashContainer = findViewById(R.id.splash_container);
        progressBar = findViewById(R.id.progressBar);
        logo = findViewById(R.id.logo);
        creditView = findViewById(R.id.credit);

        progressBar.setProgress(0);

    }

    private void playSplashAnimation() {
        // The credit is hidden first, so it only appears when the delayed slide starts.
        creditView.setVisibility(View.GONE);

        Animation bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        // The custom interpolator replaces the one from the XML animation, and the duration is
        // forced to 500 ms.
        BounceInterpolator interpolator = new BounceInterpolator(0.1, 20);
        bounceAnimation.setInterpolator(interpolator);
        bounceAnimation.setDuration(500);
        logo.startAnimation(bounceAnimation);

        // Moves the credit view from 500 pixels below its place up to its final position.
        // setFillAfter keeps it there once the animation ends.
        Animation slideAnimation = new TranslateAnimation(0, 0, 500, 0);
        slideAnimation.setDuration(500);
        slideAnimation.setFillAfter(true);


        // The 600 ms delay starts the credit slide just after the 500 ms logo bounce has finished.
        new Handler().postDelayed(() -> {
            showCreditAnimation(slideAnimation);
        }, 600);
    }

    private void showCreditAnimation(Animation slideAnimation) {
        creditView.setVisibility(View.VISIBLE);
        creditView.startAnimation(slideAnimation);
    }

    @Override
    protected void onStart() {
        super.onStart();
        playSplashAnimation();

        // Each onStart replays the animations and re-reads the launch intent for a dynamic link. A
        // success with no data or no link does nothing, and a failure is only logged.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(SplashScreen.this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData data) {
                        Uri deepLink = null;
                        if (data != null) {
                            deepLink = data.getLink();
                        }

                        if(deepLink != null) {
                            handleDeepLink(deepLink);
                        }
                    }
                })
                .addOnFailureListener(SplashScreen.this, new OnFailureListener() {

                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    private void handleDeepLink(Uri deepLink) {

        if(deepLink == null) {
            return;
        }

        // Only links under the referral prefix are acted on; any other deep link is ignored. The
        // trackId is saved only when the query has one, and the full link is handed to
        // LoginActivity as ACTION_VIEW data.
        if (deepLink.toString().startsWith("https://app.example/refer/")) {
            Set<String> queryParameterNames = deepLink.getQueryParameterNames();

            if(queryParameterNames.contains("trackId")) {
                referralTracker.setTrackId(deepLink.getQueryParameter("trackId"));
            }
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(deepLink);
            startActivity(intent);
        }

    }

    private void showError(final String error) {

        try {
            // Showing a dialog on an activity that is already closing can throw, so the error is
            // dropped in that case.
            if (this.isFinishing()) {
                return;
            }
            // The dialog can't be cancelled, so the user must pick sign-in or retry. Retry passes
            // the same startupListener back to validateLogin.
            AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this).setCancelable(false);
            builder.setTitle("Error")
                    .setMessage(error)
                    .setPositiveButton(R.string.action_sign_in_short, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goToLogin();
                        }
                    })
                    .setNegativeButton(R.string.action_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sessionManager.validateLogin(startupListener);
                        }
                    })
                    .show();

            // The same error is also shown in a snackbar tinted with the error colour, next to the
            // dialog.
            Snackbar snackbar = Snackbar.make(splashContainer, error, Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(SplashScreen.this, R.color.colorError));
            snackbar.show();

        } catch (Exception e) {
            // Any failure while building the dialog or the snackbar is only logged.
            e.printStackTrace();
        }

    }

    private void goToLogin() {
        // Stops the title progress spinner before leaving. finish removes the splash, so Back from
        // the next screen does not return here.
        setProgressBarIndeterminateVisibility(false);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void goToMain() {
        setProgressBarIndeterminateVisibility(false);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }



}
