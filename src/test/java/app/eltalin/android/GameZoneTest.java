/*
 * Robolectric tests of the game zone inside MainActivity, run against the inherited test server.
 * Tapping a tournament row starts TournamentActivity with that tournament. Tapping a quiz starts
 * QuizPlayActivity only once the server has taken the entry fee, and a member short of coins gets
 * a toast instead. The rows helper polls until the fragment in fragment_frame has laid out rows
 * whose first title matches, so every tap lands on a row that really exists.
 */
package app.eltalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.eltalin.android.gamezone.GameZoneFragment;
import app.eltalin.android.inc.model.Quiz;
import app.eltalin.android.inc.model.Tournament;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GameZoneTest extends ServerTest {

    @Test
    public void tournamentsAndQuizzesOpenTheirScreens() {
        signIn("asha@example.com", "key-asha");
        MainActivity main = launch(MainActivity.class, new Intent());
        // "Weekend Coin Cup" as the first row shows that the game zone opens on its tournament
        // list.
        RecyclerView list = rows(main, "Weekend Coin Cup");
        list.getChildAt(0).performClick();
        Intent tournament = nextStarted(main);
        assertEquals(TournamentActivity.class.getName(), tournament.getComponent().getClassName());
        // The tournament travels as a Serializable extra, and the first row must carry id "1".
        assertEquals("1", ((Tournament) tournament.getSerializableExtra("tournament")).getTournamentId());

        // a wallet card's "quiz" action: the game zone is shown anew and asked for tab 1 before its view exists
        main.onScreenAction("earn_coin");
        // Idling runs the pending fragment transaction, so the earn-coin screen really replaces
        // the game zone before "quiz" asks for it again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.onScreenAction("quiz");
        list = rows(main, "General Knowledge Sprint");
        list.getChildAt(0).performClick();
        Intent play = nextStarted(main);
        assertEquals(QuizPlayActivity.class.getName(), play.getComponent().getClassName());
        Quiz quiz = new Gson().fromJson(play.getStringExtra("quiz"), Quiz.class);
        assertEquals(1, quiz.getQuizId());
        // A positive participate id shows that the server created an entry before the play screen
        // was started.
        assertTrue(quiz.getParticipateId() > 0);
        // HC1001 starts with 1500 coins, as MainActivityTest shows, so 1450 means a fee of 50 was
        // taken: 1500 − 50 = 1450.
        assertEquals(1450, server.user("HC1001").get("coins").getAsInt());

        ((GameZoneFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_frame)).onTutorialFinished();
        rows(main, "Weekend Coin Cup");
    }

    @Test
    public void quizFeeRefusedWhenCoinsAreShort() {
        signIn("ravi@example.com", "key-ravi");
        MainActivity main = launch(MainActivity.class, new Intent());
        main.onScreenAction("quiz");
        rows(main, "General Knowledge Sprint").getChildAt(0).performClick();
        // The refusal arrives asynchronously from the server, so the test polls the latest toast
        // rather than checking it once.
        waitUntil(() -> "Not enough coins to join".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
        // HC1002 holds 20 coins, too few for the fee, and the refusal leaves that balance
        // unchanged.
        assertEquals(20, server.user("HC1002").get("coins").getAsInt());
    }

    /** Waits until the game zone's list shows rows, the first one titled as given. */
    private RecyclerView rows(MainActivity main, String firstTitle) {
        // The fragment's view can be null while a transaction is pending, and the list can be
        // empty before the data arrives. Both cases mean "keep waiting".
        waitUntil(() -> {
            View zone = main.getSupportFragmentManager().findFragmentById(R.id.fragment_frame).getView();
            RecyclerView list = zone == null ? null : zone.findViewById(R.id.list);
            if (list == null || list.getChildCount() == 0)
                return false;
            // Measuring and laying the list out at 1000 by 2000 binds its children to the current
            // data before the first title is read.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            return firstTitle.equals(((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        });
        // The list is looked up again because the waitUntil lambda can only return a boolean.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_frame).getView().findViewById(R.id.list);
    }
}
