/*
 * Checks where SplashScreen routes a launch. With no login key it goes to welcome on the first
 * launch and to login later. With a key it goes to main when the server accepts it, and shows an
 * error dialog when the server refuses the key or cannot be reached. Deep links are checked too: a
 * refer link stores its trackId and also opens login with the link, while any other link is
 * ignored. Every case launches a new splash and reads the activities it started.
 */
package app.eltalin.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.eltalin.android.inc.WelcomePrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SplashScreenTest extends ServerTest {

    @Test
    public void firstLaunchWithoutKeyOpensWelcome() {
        SplashScreen splash = launch(SplashScreen.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(WelcomeActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void validKeyOpensMain() {
        signIn("asha@example.com", "key-asha");
        assertEquals(MainActivity.class.getName(), nextAfterStart());
    }

    @Test
    public void shortPhoneOrEmptySponsorStillOpensMain() {
        // The splash is launched once per stored login, and each launch must route to main.
        signIn("ravi@example.com", "key-ravi");
        assertEquals(MainActivity.class.getName(), nextAfterStart());
        signIn("meera@example.com", "key-meera");
        assertEquals(MainActivity.class.getName(), nextAfterStart());
    }

    @Test
    public void laterLaunchWithoutKeyOpensLogin() {
        // Clearing the first-launch flag takes away the welcome route, so with no key the splash
        // opens login.
        new WelcomePrefs(context).setFirstTimeLaunch(false);
        assertEquals(LoginActivity.class.getName(), nextAfterStart());
    }

    @Test
    public void refusedKeyShowsServerErrorWithSignInAndRetry() {
        new WelcomePrefs(context).setFirstTimeLaunch(false);
        signIn("asha@example.com", "key-expired");
        SplashScreen splash = launch(SplashScreen.class, new Intent(Intent.ACTION_MAIN));
        // The stored key is refused by the server, so the splash shows a dialog with the server's
        // message instead of routing on.
        AlertDialog dialog = waitForDialog();
        assertEquals("Your session has expired. Please sign in again.", messageOf(dialog));

        // retry with a key that is valid again routes on to main
        signIn("asha@example.com", "key-asha");
        // The negative button runs the check again. The valid key stored just before makes it
        // route to main.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        signIn("asha@example.com", "key-expired");
        splash = launch(SplashScreen.class, new Intent(Intent.ACTION_MAIN));
        // getLatestDialog keeps returning the first dialog until a new one is shown, so the wait
        // skips it.
        AlertDialog second = waitForDialog(dialog);
        // The positive button takes the member to sign-in.
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void unreachableServerShowsNoInternet() {
        signIn("asha@example.com", "key-asha");
        // With the server stopped the key check cannot connect, and the dialog carries the
        // no-connection string.
        server.stop();
        launch(SplashScreen.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(context.getString(R.string.error_no_internet_connection), messageOf(waitForDialog()));
    }

    @Test
    public void referLinkStoresTrackIdAndOpensLogin() {
        Uri link = Uri.parse("https://app.example/refer/HC1001?trackId=HC1001");
        List<Intent> started = startedWhileRouting(new Intent(Intent.ACTION_VIEW, link));
        // the link opens login beside the first-launch route to welcome
        assertEquals(2, started.size());
        // Welcome comes with no data, so the one intent carrying data is the login opened for the
        // link.
        Intent login = started.stream().filter(i -> i.getData() != null).findFirst().get();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(link, login.getData());
        assertEquals("HC1001", new WelcomePrefs(context).getTrackId());
    }

    @Test
    public void otherLinkIsIgnored() {
        Uri link = Uri.parse("https://app.example/offer/HC1001?trackId=HC1001");
        List<Intent> started = startedWhileRouting(new Intent(Intent.ACTION_VIEW, link));
        // Only the first-launch route is started, and no trackId is kept.
        assertEquals(1, started.size());
        assertEquals(WelcomeActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals("", new WelcomePrefs(context).getTrackId());
    }

    /** Every activity the splash starts until it has routed. */
    private List<Intent> startedWhileRouting(Intent launchIntent) {
        SplashScreen splash = launch(SplashScreen.class, launchIntent);
        // Once the splash is finishing it has started everything it will, so the started intents
        // can be drained.
        waitUntil(splash::isFinishing);
        List<Intent> started = new ArrayList<>();
        Intent next;
        // Each call removes one intent, so the loop ends when none is left.
        while ((next = shadowOf(splash).getNextStartedActivity()) != null)
            started.add(next);
        return started;
    }

    private String nextAfterStart() {
        SplashScreen splash = launch(SplashScreen.class, new Intent(Intent.ACTION_MAIN));
        return nextStarted(splash).getComponent().getClassName();
    }

    private AlertDialog waitForDialog() {
        return waitForDialog(null);
    }

    /** Waits for a dialog other than the given one. */
    private AlertDialog waitForDialog(AlertDialog previous) {
        // With previous null, any dialog counts.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String messageOf(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
