/*
 * Checks that tapping the get-started button leaves WelcomePrefs reporting no first launch, starts
 * LoginActivity next and finishes the welcome activity.
 */
package app.eltalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.eltalin.android.inc.WelcomePrefs;

import org.junit.Test;

public class WelcomeActivityTest extends ServerTest {

    @Test
    public void buttonEndsFirstLaunchAndOpensLogin() {
        WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent());
        welcome.findViewById(R.id.btn_get_started).performClick();

        assertFalse(new WelcomePrefs(context).isFirstTimeLaunch());
        // Only the started intent's target class name is compared, so its extras and flags may
        // change without failing this test.
        assertEquals(LoginActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
