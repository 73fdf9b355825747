/*
 * Drives the tournament screen using tournaments exactly as the test server lists them for a login
 * key. The first tournament gets eight extra prize rows, and the test checks its text, breakup,
 * gallery and task offers, its help link and a paid join. After the join it checks that a second
 * tap reports the membership. A user short of coins is refused and keeps the coins. A plain
 * tournament hides help and gallery and keeps its button usable when the server cannot be reached.
 */
package app.eltalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.eltalin.android.inc.model.Tournament;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.net.URL;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class TournamentActivityTest extends ServerTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTournamentAndJoinsIt() {
        signIn("asha@example.com", "key-asha");
        TournamentActivity activity = launch(TournamentActivity.class, intent("key-asha", 0));
        assertEquals("Weekend Coin Cup", activity.getTitle().toString());
        assertEquals("Play the weekend games and climb the table.", text(activity, R.id.description));
        assertEquals("100 Coins", text(activity, R.id.cost));
        assertEquals("10", text(activity, R.id.maxWinnerCount));
        // a breakup longer than the screen lays out every row
        RecyclerView breakup = activity.findViewById(R.id.costBreakup);
        // The server lists two breakup rows and intent adds eight, so the last row, index 9, is
        // "Prize 8".
        assertEquals(10, breakup.getChildCount());
        assertEquals("Entry fee", ((TextView) breakup.getChildAt(0).findViewById(R.id.label)).getText().toString());
        assertEquals("Prize 8", ((TextView) breakup.getChildAt(9).findViewById(R.id.label)).getText().toString());
        ViewGroup slider = activity.findViewById(R.id.imageSlider);
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals(2, slider.getChildCount());
        // Offers are laid out asynchronously, so the test waits until both have a measured height.
        waitUntil(() -> offers(activity) == 2);
        assertEquals("How it works", text(activity, R.id.helpBtnText));
        // the page scrolls down to the last offer
        ViewGroup task = activity.findViewById(R.id.tournamentTask), page = (ViewGroup) task.getParent().getParent();
        // Scrolling to content height minus viewport height is the farthest position: content of
        // 2000 px in a 960 px page scrolls to 1040.
        page.scrollTo(0, page.getChildAt(0).getHeight() - page.getHeight());
        ViewGroup list = (ViewGroup) task.getChildAt(0);
        // getGlobalVisibleRect returns true only when some part of the view is visible on screen
        // after the scroll.
        assertTrue(list.getChildAt(list.getChildCount() - 1).getGlobalVisibleRect(new Rect()));

        activity.findViewById(R.id.helpBtn).performClick();
        assertEquals("https://app.example/help/tournament-1", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.actionBtn).performClick();
        // The 100-coin fee is taken on the server, so the wait ends when the stored balance has
        // dropped to 1400.
        waitUntil(() -> server.user("HC1001").get("coins").getAsInt() == 1400);
        waitUntil(() -> activity.findViewById(R.id.actionBtnText).getVisibility() == View.VISIBLE);
        // the rebind after joining keeps one list of task offers
        waitUntil(() -> offers(activity) == 2);
        // Exactly one child under the task view shows that the rebind replaced the offer list
        // rather than adding a second one.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.tournamentTask)).getChildCount());
        activity.findViewById(R.id.actionBtn).performClick();
        assertEquals("You have joined Weekend Coin Cup", dialogMessage());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notAllowedAndPlainTournaments() {
        signIn("ravi@example.com", "key-ravi");
        TournamentActivity activity = launch(TournamentActivity.class, intent("key-ravi", 0));
        activity.findViewById(R.id.actionBtn).performClick();
        // Ravi holds 20 coins against a 100-coin cost, so the join is refused before any charge,
        // and the next line checks the balance is unchanged.
        assertEquals("Not enough coins: joining costs 100 coins and you have 20", dialogMessage());
        assertEquals(20, server.user("HC1002").get("coins").getAsInt());

        // no help and an empty gallery
        TournamentActivity free = launch(TournamentActivity.class, intent("key-ravi", 1));
        assertEquals(View.GONE, free.findViewById(R.id.helpContainer).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.imageSlider).getVisibility());
        // a join that can't reach the server leaves the button to tap again
        System.setProperty("eltalin.server", "http://127.0.0.1:1");
        free.findViewById(R.id.actionBtn).performClick();
        waitUntil(() -> free.findViewById(R.id.actionBtnText).getVisibility() == View.VISIBLE);
        // After the failure the button must be clickable again so the user can retry.
        assertTrue(free.findViewById(R.id.actionBtn).isClickable());
    }

    /** The intent the game zone starts: the tournament as the server lists it for this key. */
    private Intent intent(String key, int index) {
        // Any network or parse failure is rethrown as an AssertionError, so the test fails at once
        // and callers need no throws clause.
        try (InputStreamReader in = new InputStreamReader(
                new URL(server.url() + "/ajax/tournament.php?action=list&loginKey=" + key).openStream())) {
            JsonObject answer = new Gson().fromJson(in, JsonObject.class);
            JsonObject listed = answer.getAsJsonArray("data").get(index).getAsJsonObject();
            // Only index 0 is padded, with amounts of 90 minus ten times the place: Prize 1 pays
            // 80 Coins and Prize 8 pays 10 Coins.
            for (int prize = 1; index == 0 && prize <= 8; prize++) {
                JsonObject row = new JsonObject();
                row.addProperty("label", "Prize " + prize);
                row.addProperty("amount", (90 - prize * 10) + " Coins");
                row.addProperty("helpText", "Paid to place " + prize);
                listed.getAsJsonArray("costBreakup").add(row);
            }
            Tournament tournament = new Gson().fromJson(listed, Tournament.class);
            return new Intent(context, TournamentActivity.class).putExtra("tournament", tournament);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String text(TournamentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Offer boxes laid out with a height under the tournament's task, in every task list shown. */
    private static int offers(TournamentActivity activity) {
        ViewGroup task = activity.findViewById(R.id.tournamentTask);
        int rows = 0;
        for (int i = 0; i < task.getChildCount(); i++)
            for (int j = 0; j < ((ViewGroup) task.getChildAt(i)).getChildCount(); j++)
                rows += ((ViewGroup) task.getChildAt(i)).getChildAt(j).getHeight() > 0 ? 1 : 0;
        return rows;
    }

    private static String dialogMessage() {
        // The cast assumes the latest dialog is an AppCompat AlertDialog; any other dialog type
        // throws ClassCastException.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
