/*
 * Robolectric tests of LoginActivity against the inherited test server. A refer link opened into
 * the screen stores HC1001 as sponsor. A valid sign-in stores the login key and hands off to
 * SplashScreen. Empty fields or a wrong password show errors, start nothing and store no key.
 */
package app.eltalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import app.eltalin.android.inc.LoginManager;
import app.eltalin.android.inc.WelcomePrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ServerTest {

    @Test
    public void signInWithReferLinkStoresKeyAndSponsorAndRoutesFromSplash() {
        Uri link = Uri.parse("https://app.example/refer/HC1001?trackId=HC1001");
        LoginActivity login = launch(LoginActivity.class, new Intent(Intent.ACTION_VIEW, link));
        // The sponsor is stored when the screen opens with the link, before any sign-in happens.
        assertEquals("HC1001", new WelcomePrefs(context).getSponsor());

        type(login, R.id.email, "meera@example.com");
        type(login, R.id.password, "meera123");
        login.findViewById(R.id.sign_in_button).performClick();

        assertEquals(SplashScreen.class.getName(), nextStarted(login).getComponent().getClassName());
        // The login screen finishes itself, so Back from the splash does not return to it.
        assertTrue(login.isFinishing());
        LoginManager session = new LoginManager(context);
        assertTrue(session.isLoggedIn());
        // The key returned by the server for this member is stored as the session key.
        assertEquals("key-meera", session.getLoginKey());
    }

    @Test
    public void emptyFieldsAndWrongPasswordShowErrors() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        String required = context.getString(R.string.error_field_required);

        login.findViewById(R.id.sign_in_button).performClick();
        // With both fields empty, only the email shows the required error on this click.
        assertEquals(required, ((EditText) login.findViewById(R.id.email)).getError().toString());

        type(login, R.id.email, "asha@example.com");
        login.findViewById(R.id.sign_in_button).performClick();
        // Filling the email clears its error, and validation then moves on to the password.
        assertNull(((EditText) login.findViewById(R.id.email)).getError());
        assertEquals(required, ((EditText) login.findViewById(R.id.password)).getError().toString());

        type(login, R.id.password, "wrong");
        login.findViewById(R.id.sign_in_button).performClick();
        // A wrong password is refused by the server asynchronously, so the toast is polled.
        waitUntil(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed sign-in leaves the stored key as "", not null.
        assertEquals("", new LoginManager(context).getLoginKey());
    }

    private static void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
