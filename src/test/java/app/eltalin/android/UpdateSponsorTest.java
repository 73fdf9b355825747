/*
 * Checks the sponsor confirmation screen using a sponsor stored in the welcome preferences. A
 * known sponsor is shown, sent to the server on confirm and copied with its bonus into the user
 * preferences, and the main screen opens. An unknown sponsor shows the server's message as a
 * toast, starts nothing and leaves the stored sponsor empty.
 */
package app.eltalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.eltalin.android.inc.UserPrefs;
import app.eltalin.android.inc.WelcomePrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UpdateSponsorTest extends ServerTest {

    @Test
    public void confirmSendsStoredSponsorAndOpensMain() {
        signIn("meera@example.com", "key-meera");
        new WelcomePrefs(context).setSponsor("HC1001");
        UpdateSponsor screen = launch(UpdateSponsor.class, new Intent());
        assertEquals("HC1001", ((TextView) screen.findViewById(R.id.sponsor)).getText().toString());

        screen.findViewById(R.id.btn_confirm).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals("HC1001", server.user("HC1003").get("sponsor").getAsString());
        UserPrefs user = new UserPrefs(context);
        assertEquals("HC1001", user.getSponsor());
        // The expected bonus is read from the server's record, so the test follows whatever value
        // the server assigns.
        assertEquals(server.user("HC1003").get("sponsor_bonus").getAsString(), user.getSponsorBonus());
    }

    @Test
    public void unknownSponsorShowsServerError() {
        signIn("meera@example.com", "key-meera");
        new WelcomePrefs(context).setSponsor("HC9999");
        UpdateSponsor screen = launch(UpdateSponsor.class, new Intent());

        screen.findViewById(R.id.btn_confirm).performClick();

        waitUntil(() -> "Sponsor HC9999 not found".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // A refused sponsor leaves an empty string, not null, in the user preferences.
        assertEquals("", new UserPrefs(context).getSponsor());
    }
}
