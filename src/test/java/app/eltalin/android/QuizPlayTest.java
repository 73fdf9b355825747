/*
 * Drives QuizPlayActivity against the replacement server. A run starts at sign-in, goes through
 * three questions, hearts, coins, the rewarded-video path and the timer, reaches the score screen
 * and then the leaderboard that screen opens. Each test gets a participation from quizIntent,
 * which also sets participateId for votes. The main looper is moved by hand: idle advances the
 * clock so answer delays and the quiz timer fire, while waitUntil only runs what is already due
 * until the server's answers arrive. What the screen shows is checked against the server's own
 * state, read back through call.
 */
package app.eltalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.eltalin.android.inc.RequestManager;
import app.eltalin.android.inc.layout.buttonWithTopIcon;
import app.eltalin.android.inc.layout.quiz_answer;

import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class QuizPlayTest extends ServerTest {

    /**
     * Background colours an answer row is expected to carry once it is marked, compared as packed
     * ints with the row's ColorDrawable.
     */
    private static final int RIGHT = Color.parseColor("#C8E6C9");
    private static final int WRONG = Color.parseColor("#FFCDD2");

    /**
     * Set by every quizIntent call and read by votes, so votes always reports on the most recent
     * participation.
     */
    private int participateId;

    @Test
    public void playAnswersHeartsScoreAndLeaderboard() {
        signIn("asha@example.com", "key-asha");
        Intent intent = quizIntent("key-asha");
        // With the queue stopped, the activity's first requests wait, so the loading view can be
        // checked before any answer arrives. Starting the queue again lets them through.
        RequestManager.getInstance(context).getRequestQueue().stop();
        QuizPlayActivity quiz = launch(QuizPlayActivity.class, intent);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.loading).getVisibility());
        RequestManager.getInstance(context).getRequestQueue().start();
        waitUntil(() -> text(quiz, R.id.questionTitle).equals("Which planet is known as the Red Planet?"));
        assertEquals(View.GONE, quiz.findViewById(R.id.loading).getVisibility());
        waitUntil(() -> !label(quiz.findViewById(R.id.total_coins)).equals("..."));
        // The balance is shown with grouping separators, so 1450 coins reads as "1,450".
        assertEquals("1,450", label(quiz.findViewById(R.id.total_coins)));
        // Moving the clock 5.5 s before the first answer makes the time taken at least 5 s, which
        // the check on timeTaken below relies on.
        idle(5500);

        answer(quiz, 1).performClick();
        // The click sends the vote to the server. Waiting on the server's totalVotes for question
        // index 0 makes sure it landed before the shares and the fact are read.
        waitUntil(() -> votes(0) == 20);
        assertEquals(RIGHT, color(answer(quiz, 1)));
        assertEquals("75%", share(answer(quiz, 1)));
        assertEquals("15%", share(answer(quiz, 0)));
        assertEquals("Mars looks red because of iron oxide (rust) in its soil.", text(quiz, R.id.factText));
        // The 3 s after an answer is what moves the screen on to the next question.
        idle(3000);
        assertEquals("How many continents are there?", text(quiz, R.id.questionTitle));

        // Position 0 is not the right answer to this question, so that row gets the wrong colour
        // and the right one, position 2, is marked as well.
        answer(quiz, 0).performClick();
        waitUntil(() -> votes(1) == 19);
        assertEquals(WRONG, color(answer(quiz, 0)));
        assertEquals(RIGHT, color(answer(quiz, 2)));
        assertEquals("16%", share(answer(quiz, 0)));
        idle(3000);
        // The wrong answer costs a heart on the server. The screen's heart count is read only
        // after the server's lifes value has reached 1 and the next question has had time to show.
        waitUntil(() -> server.user("HC1001").get("lifes").getAsInt() == 1);
        idle(3000);
        assertEquals("1", label(quiz.findViewById(R.id.total_hearts)));
        assertEquals("Which is the largest ocean?", text(quiz, R.id.questionTitle));

        // Third and last question. Answering it ends the quiz, and the score screen fills its
        // fields once the score is known.
        answer(quiz, 0).performClick();
        idle(3000);
        waitUntil(() -> text(quiz, R.id.total_score).matches("\\d+"));
        assertEquals("3", text(quiz, R.id.total_questions));
        assertEquals("2", text(quiz, R.id.correct_answers));
        assertEquals("1", text(quiz, R.id.incorrect_answers));
        // 10 + 30 points for the right answers, and the whole seconds left of 60
        int seconds = Integer.parseInt(text(quiz, R.id.timeTaken).replace("s", ""));
        assertTrue(seconds >= 5);
        // With timeTaken showing 12s, for example, the expected score is 40 + 59 - 12 = 87.
        String score = String.valueOf(40 + 59 - seconds);
        assertEquals(score, text(quiz, R.id.total_score));
        idle(3000);
        // After another 3 s the activity opens the leaderboard itself. nextStarted hands back that
        // intent so it can be launched as the next screen.
        Intent next = nextStarted(quiz);
        assertEquals(QuizLeaderboard.class.getName(), next.getComponent().getClassName());

        QuizLeaderboard board = launch(QuizLeaderboard.class, next);
        RecyclerView list = board.findViewById(R.id.leaderboard);
        // Waiting for position 2 makes sure at least three rows are bound before rows 0 and 1 are
        // read. The half second after it lets their text settle.
        waitUntil(() -> list.findViewHolderForAdapterPosition(2) != null);
        idle(500);
        // HC1001 sits in the second row, below HC1003, with the same score the quiz screen showed.
        View asha = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("2", ((TextView) asha.findViewById(R.id.position)).getText().toString());
        assertEquals("HC1001", ((TextView) asha.findViewById(R.id.username)).getText().toString());
        assertEquals(score, ((TextView) asha.findViewById(R.id.point)).getText().toString());
        assertEquals("HC1003", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.username)).getText().toString());
        // Tapping a row opens EditProfile for that row's username.
        asha.performClick();
        Intent profile = shadowOf(board).getNextStartedActivity();
        assertEquals(EditProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals("HC1001", profile.getStringExtra("username"));
    }

    @Test
    public void noHeartsBuyOneWithCoinsThenVideoFailsToGameOver() {
        // Zeroing the stored lifes before the quiz starts makes the first wrong answer bring up
        // the out-of-hearts dialog.
        server.user("HC1001").addProperty("lifes", 0);
        QuizPlayActivity quiz = start("asha@example.com", "key-asha");
        answer(quiz, 0).performClick();
        idle(3000);
        // dialog() returns the latest dialog Robolectric saw, here the out-of-hearts one. Its coin
        // button is visible because 1450 coins cover the price of 100 shown in its label.
        buttonWithTopIcon coinBtn = dialog().findViewById(R.id.coinBtn);
        assertEquals(View.VISIBLE, coinBtn.getVisibility());
        assertEquals("100", label(coinBtn));
        coinBtn.performClick();
        // Buying the heart takes 100 of the 1450 coins on the server. The dialog then closes, the
        // balance follows and the quiz goes on to the next question.
        waitUntil(() -> server.user("HC1001").get("coins").getAsInt() == 1350);
        assertFalse(dialog().isShowing());
        assertEquals("1,350", label(quiz.findViewById(R.id.total_coins)));
        assertEquals("How many continents are there?", text(quiz, R.id.questionTitle));

        answer(quiz, 0).performClick();
        idle(3000);
        // a video watched to its end (the ad SDK's part) gives the heart; time runs once it closes
        RewardedVideoAdListener video = ReflectionHelpers.getField(quiz, "rewardedVideoListener");
        video.onRewardedVideoAdOpened();
        video.onRewarded(null);
        idle(5000);
        assertFalse(dialog().isShowing());
        assertEquals("Which is the largest ocean?", text(quiz, R.id.questionTitle));
        // Read while the video counts as open. The 10 s measured below only start after
        // onRewardedVideoAdClosed.
        int left = Integer.parseInt(text(quiz, R.id.timerText));
        video.onRewardedVideoAdClosed();
        idle(10000);
        // The delta of 1 allows for a partly used second at either end of the 10 s.
        assertEquals(left - 10, Integer.parseInt(text(quiz, R.id.timerText)), 1);

        answer(quiz, 1).performClick();
        idle(3000);
        // This time the video button is used. The toast says the video is loading, and 100 ms
        // later the dialog is gone, the game-over screen is up and the failure toast has replaced
        // the first.
        dialog().findViewById(R.id.videoBtn).performClick();
        assertEquals("Loading video...", ShadowToast.getTextOfLatestToast());
        idle(100);
        assertFalse(dialog().isShowing());
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.gameOverScreen).getVisibility());
        assertEquals("We're unable to server you video. Try again later.", ShadowToast.getTextOfLatestToast());
        idle(1200);
        waitUntil(() -> text(quiz, R.id.total_score).matches("\\d+"));
        // No reward was delivered for the failed video, so the server still holds 0 lifes after
        // the game.
        assertEquals(0, server.user("HC1001").get("lifes").getAsInt());
    }

    @Test
    public void noHeartsAndTooFewCoinsOnlyCloseIsLeft() {
        // With only 120 coins the dialog leaves out the coin button, so closing the dialog is the
        // only way on, and that ends the game.
        server.user("HC1002").addProperty("coins", 120);
        QuizPlayActivity quiz = start("ravi@example.com", "key-ravi");
        answer(quiz, 0).performClick();
        idle(3000);
        AlertDialog dialog = dialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.coinBtn).getVisibility());
        dialog.findViewById(R.id.closeBtn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.gameOverScreen).getVisibility());
        idle(1200);
        waitUntil(() -> text(quiz, R.id.total_score).matches("\\d+"));
        assertEquals(70, server.user("HC1002").get("coins").getAsInt());
    }

    @Test
    public void timerEndsTheGame() {
        QuizPlayActivity quiz = start("asha@example.com", "key-asha");
        int left = Integer.parseInt(text(quiz, R.id.timerText));
        idle(10000);
        int now = Integer.parseInt(text(quiz, R.id.timerText));
        // A second already partly used may be counted, so 10 s later the timer shows 10 or 11
        // less.
        assertTrue(now <= left - 10 && now >= left - 11);
        // Another 50 s brings the 60 s quiz to 0, which shows the game-over screen. The detail
        // screen follows 1.2 s later.
        idle(50000);
        assertEquals("0", text(quiz, R.id.timerText));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.gameOverScreen).getVisibility());
        idle(1200);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.detail_screen).getVisibility());
        // No answer was given, so the score and the right answers are 0 and all 60 s count as time
        // taken.
        waitUntil(() -> text(quiz, R.id.total_score).equals("0"));
        assertEquals("0", text(quiz, R.id.correct_answers));
        assertEquals("60s", text(quiz, R.id.timeTaken));
    }

    @Test
    public void refusedQuestionsLeavingMidQuizAndAnUnsentScore() {
        signIn("asha@example.com", "key-asha");
        // A participation with id 0 is refused by the server, so instead of questions the activity
        // shows its load-error toast.
        launch(QuizPlayActivity.class, new Intent().putExtra("quiz", "{participateId:0}"));
        waitUntil(() -> "We're unable to load Questions.".equals(ShadowToast.getTextOfLatestToast()));

        ActivityController<QuizPlayActivity> left = Robolectric.buildActivity(QuizPlayActivity.class, quizIntent("key-asha")).setup();
        waitUntil(() -> !text(left.get(), R.id.questionTitle).isEmpty());
        // The 62 s that follow let the destroyed activity's timer run out. The check is that it
        // then brings up no detail screen.
        left.pause().stop().destroy();
        idle(62000);
        assertEquals(View.GONE, left.get().findViewById(R.id.detail_screen).getVisibility());

        QuizPlayActivity quiz = start("asha@example.com", "key-asha");
        // Pointing the setting at port 1 makes the score request, sent when the 60 s run out, fail
        // to connect. The activity shows its no-connection toast and still opens the leaderboard 3
        // s later.
        System.setProperty("eltalin.server", "http://127.0.0.1:1");
        idle(61200);
        waitUntil(() -> quiz.getString(R.string.error_no_internet_connection).equals(ShadowToast.getTextOfLatestToast()));
        idle(3000);
        assertEquals(QuizLeaderboard.class.getName(), nextStarted(quiz).getComponent().getClassName());
    }

    /**
     * Signs in, launches a fresh quiz and returns only once the first question and the coin
     * balance are on screen, with the looper clock not yet advanced.
     */
    private QuizPlayActivity start(String email, String key) {
        signIn(email, key);
        QuizPlayActivity quiz = launch(QuizPlayActivity.class, quizIntent(key));
        waitUntil(() -> text(quiz, R.id.questionTitle).equals("Which planet is known as the Red Planet?"));
        // the balance comes in its own request, which may answer after the questions
        waitUntil(() -> !label(quiz.findViewById(R.id.total_coins)).equals("..."));
        return quiz;
    }

    /** Joins quiz 1 as the game zone does and returns the intent it starts QuizPlayActivity with. */
    private Intent quizIntent(String key) {
        // The first quiz of the list supplies the JSON the activity reads. The participate call
        // for quiz 1 returns the id that is added to it and kept in participateId.
        JsonObject quiz = call("action=list&loginKey=" + key).getAsJsonArray("data").get(0).getAsJsonObject();
        participateId = call("action=participate&quizId=1&loginKey=" + key).get("data").getAsInt();
        quiz.addProperty("participateId", participateId);
        return new Intent(context, QuizPlayActivity.class).putExtra("quiz", quiz.toString());
    }

    /**
     * Reads totalVotes of the question at the given index, always as the key-asha login and for
     * the participation in participateId.
     */
    private int votes(int question) {
        return call("action=get_questions&loginKey=key-asha&participateId=" + participateId)
                .getAsJsonArray("data").get(question).getAsJsonObject().get("totalVotes").getAsInt();
    }

    /**
     * GETs quiz.php with the given query and parses the body as one JSON object.
     */
    private JsonObject call(String query) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/ajax/quiz.php?" + query).openConnection();
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in).getAsJsonObject();
            }
        } catch (Exception e) {
            // Any failure, whether connection, HTTP or parse, becomes an AssertionError, so the
            // test fails with the cause attached.
            throw new AssertionError(e);
        }
    }

    private quiz_answer answer(QuizPlayActivity quiz, int position) {
        RecyclerView list = quiz.findViewById(R.id.answers);
        // The answers list is filled after the question arrives, so the row's holder may not exist
        // until the looper has run.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return (quiz_answer) list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text a button with a top icon shows under its icon. */
    private static String label(View button) {
        // The label is the second child of the button's view group.
        return ((TextView) ((ViewGroup) button).getChildAt(1)).getText().toString();
    }

    /** The colour an answer row is marked with. */
    private static int color(quiz_answer answer) {
        return ((ColorDrawable) answer.getBackground()).getColor();
    }

    /** The share of the votes an answer shows. */
    private static String share(quiz_answer answer) {
        // The share text is child 1 of the row's second child.
        return ((TextView) ((ViewGroup) answer.getChildAt(1)).getChildAt(1)).getText().toString();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(QuizPlayActivity quiz, int id) {
        return ((TextView) quiz.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due in that span,
        // which is how answer delays and the quiz timer fire in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
