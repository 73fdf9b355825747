/*
 * Runs one timed quiz: it fetches the questions for the participation in the quiz passed as JSON
 * in the launching intent, shows them one at a time against a single countdown for the whole quiz,
 * and submits each chosen answer and finally the totals before opening the leaderboard. A wrong
 * answer costs a heart. With none left, a dialog offers a heart for coins or for a rewarded video,
 * and closing the dialog ends the game. Interstitial ads appear every adAfterQuestions questions
 * and pause the countdown while open. State such as currentQuestion, timeTakenMs, the counters and
 * the ad flags is shared across these callbacks, and several steps run later through Handler
 * delays.
 */
package app.eltalin.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.eltalin.android.inc.AppUtils;
import app.eltalin.android.inc.LoginManager;
import app.eltalin.android.inc.RequestManager;
import app.eltalin.android.inc.adapter.QuizAnswerAdapter;
import app.eltalin.android.inc.layout.buttonWithTopIcon;
import app.eltalin.android.inc.model.Quiz;
import app.eltalin.android.inc.model.QuizAnswer;
import app.eltalin.android.inc.model.QuizQuestion;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizPlayActivity extends AppCompatActivity {
    /**
     * Parsed from the "quiz" intent extra. Most methods dereference it without a check, so the
     * activity needs that extra to start.
     */
    Quiz quiz;
    Gson gson;
    LoginManager session;
    LinearLayout detailScreen;
    TextView totalQuestionsText;
    TextView correctAnswersText;
    TextView incorrectAnswersText;
    TextView totalScoreText;
    TextView timeTakenText;
    /**
     * Filled only by loadQuestions, which clears it first. The question and answer objects are
     * changed in place as answers are picked, so selection state lives in them.
     */
    ArrayList<QuizQuestion> questions;
    MaterialCardView card1;
    MaterialCardView card2;
    MaterialCardView cardMain;
    ImageView thumbnail;
    ProgressBar timerBar;
    TextView timerText;
    TextView questionIndexText;
    TextView quizTitle;
    TextView questionTitle;
    RecyclerView answersList; //answerList
    QuizAnswerAdapter answerAdapter; //adapter for answerList

    private buttonWithTopIcon coinsButton;
    private buttonWithTopIcon heartsButton;

    /**
     * Lives and coins come from the server and are then changed only locally: lives drops by one
     * in useHeartAnimation and coins drops by heartCost in buyHeart, without rereading the
     * balance.
     */
    int lives;
    int coins;

    /**
     * Index into questions of the question on screen. It starts at 0 and only moves forward
     * through nextQuestion.
     */
    int currentQuestion;

    LinearLayout quizScreen;
    private ShimmerFrameLayout loadingShimmer;
    CountDownTimer countDownTimer;
    /**
     * Elapsed quiz time in ms, kept across questions. Every new countdown is built from it, so it
     * acts as the pause point. It is also what showResults sends as timeTaken.
     */
    long timeTakenMs;
    /**
     * Coins for one heart, taken from the question response. It decides whether the coin option
     * appears and how much buyHeart deducts.
     */
    int heartCost;
    /**
     * Number of questions between interstitials, taken from the question response; 0 turns them
     * off.
     */
    int adAfterQuestions;
    /**
     * Reset to 0 in startQuiz and whenever an interstitial opens.
     */
    int questionsSinceAd; //questions shown since the last interstitial ad
    /**
     * Counts hearts lost to wrong answers plus hearts won from rewarded videos; it is sent as
     * heartUsed with the result.
     */
    int heartsUsed;
    /**
     * Total coins spent on hearts during this run, sent as coinUsed with the result.
     */
    int coinsUsed;

    LinearLayout gameOverScreen;
    TextView gameOverText1;
    TextView gameOverText2;

    /**
     * Delay after an answer before moving on, and after the result request before opening the
     * leaderboard. A wrong answer with hearts left waits it twice, once before useHeart and once
     * before nextQuestion, so 6000 ms with the default.
     */
    public static int answerDelayMs = 3000;

    /**
     * Set only when the user taps the video button. It lets the rewarded listener tell a user
     * request from a background preload, so a preload is never shown and never fails visibly.
     */
    boolean videoRequested;
    private RewardedVideoAd rewardedVideoAd;
    private InterstitialAd interstitialAd;
    private AlertDialog buyLifeDialog;
    /**
     * True while either kind of ad is on screen; a running countdown cancels itself on its next
     * tick when it sees this.
     */
    private boolean adShowing;
    /**
     * Set when a rewarded video grants a heart, so that closing the video restarts the countdown
     * that was halted while it showed.
     */
    private boolean rewarded;
    /**
     * Both counts rise at selection time, before the delayed follow-up runs.
     */
    private int correctCount;
    private int incorrectCount;
    LinearLayout factContainer;
    TextView factText;

    /**
     * Binds the views, then sets up in a fixed order: the list and layout listener come before any
     * question can be shown, and the ad objects come before onStart loads into them. The balance
     * and question requests reply asynchronously, while the header is filled from quiz at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_play);

        gson = new Gson();

        Intent intent = getIntent();
        if (intent.hasExtra("quiz"))
            quiz = gson.fromJson(intent.getStringExtra("quiz"), Quiz.class);

        session = new LoginManager(this);

        detailScreen = findViewById(R.id.detail_screen);
        totalQuestionsText = findViewById(R.id.total_questions);
        correctAnswersText = findViewById(R.id.correct_answers);
        incorrectAnswersText = findViewById(R.id.incorrect_answers);
        totalScoreText = findViewById(R.id.total_score);
        timeTakenText = findViewById(R.id.timeTaken);

        thumbnail = findViewById(R.id.thumbnail);
        card1 = findViewById(R.id.card1);
        card2 = findViewById(R.id.card2);
        cardMain = findViewById(R.id.cardMain);
        timerBar = findViewById(R.id.timer);
        timerText = findViewById(R.id.timerText);
        questionIndexText = findViewById(R.id.questionIndex);
        coinsButton = findViewById(R.id.total_coins);
        heartsButton = findViewById(R.id.total_hearts);

        quizTitle = findViewById(R.id.quizTitle);
        questionTitle = findViewById(R.id.questionTitle);
        answersList = findViewById(R.id.answers);
        quizScreen = findViewById(R.id.quizScreen);
        gameOverScreen = findViewById(R.id.gameOverScreen);
        gameOverText1 = findViewById(R.id.gameOverText1);
        gameOverText2 = findViewById(R.id.gameOverText2);

        factContainer = findViewById(R.id.factContainer);
        factText = findViewById(R.id.factText);

        loadingShimmer = findViewById(R.id.loading);

        adAfterQuestions = 0;

        setupQuestionList();
        initAds();
        loadUserInfo();
        loadQuestions();
        setupQuizHeader();
    }

    /**
     * Creates the rewarded and interstitial ad objects and attaches the listeners declared below.
     * The load methods called from onStart, nextQuestion and others need these objects to exist.
     */
    void initAds() {
        //Video Ad
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(rewardedVideoListener);
        //End Video Ad

        //Interstitial Ad
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.betweenAdInterstitial));
        interstitialAd.setAdListener(adListener);
    }

    //Used to set height of cards behind main card for effect
    void setupQuestionList() {
        questions = new ArrayList<>();
        // Fires on every layout pass of cardMain and is never removed; adjustCardSizes skips sizes
        // that are already applied.
        cardMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustCardSizes();
            }
        });
    }

    /**
     * Preloads both ad types each time the activity becomes visible, so they can be ready when
     * needed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        loadInterstitial();
        loadRewardedAd();
    }

    /**
     * Advances only if another question exists and time is left; otherwise it shows the results.
     * Example with adAfterQuestions 3: questionsSinceAd goes 1, 2, 3 over three calls. The third
     * call shows a loaded interstitial, or starts a load whose onAdLoaded will show it.
     */
    void nextQuestion() {
        if (currentQuestion + 1 < questions.size() && remainingTimeMs() > 0) {
            questionsSinceAd++;
            // The prefix increment moves currentQuestion before showQuestion reads it;
            // showQuestion also restarts the countdown.
            showQuestion(++currentQuestion);
            if (adAfterQuestions != 0 && questionsSinceAd >= adAfterQuestions) {
                if (interstitialAd.isLoaded())
                    interstitialAd.show();
                else
                    loadInterstitial();
            }
            // Keeps an interstitial loading or ready for the next threshold, without starting a
            // second load while one is pending.
            if (!interstitialAd.isLoading() && !interstitialAd.isLoaded())
                loadInterstitial();
        } else {
            showResults();
        }
    }

    /**
     * Callback handed to the answer adapter; pos is the index of the tapped answer within the
     * current question's answers.
     */
    public interface AnswerListener {
        void onAnswerSelected(int pos);
    }

    /**
     * Handles one tap. It stops the countdown, reports the pick, marks every answer selected and
     * the right one correct, flags the pick when it is wrong, adds its vote locally, and moves on
     * after answerDelayMs. Because every answer ends up selected, any later tap on this question
     * is ignored.
     */
    public AnswerListener answerListener = new AnswerListener() {
        @Override
        public void onAnswerSelected(int pos) {
            ArrayList<QuizAnswer> answers = questions.get(currentQuestion).getAnswers();
            if (!answers.get(pos).isSelected()) { //Return if answer was already selected before
                // A tap after time has run out does nothing, since onFinish has already taken
                // over.
                if (remainingTimeMs() <= 0)
                    return;

                stopTimer();
                if (!TextUtils.isEmpty(questions.get(currentQuestion).getFact())) {
                    factContainer.setVisibility(View.VISIBLE);
                    factText.setText(AppUtils.formatText(questions.get(currentQuestion).getFact()));
                }
                submitAnswer(questions.get(currentQuestion).getQuestionId(), answers.get(pos).getAnswerId());

                for (int i=0; i < answers.size(); i++) {
                    answers.get(i).setSelected(true);
                    answers.get(i).setCorrect(false);
                    answers.get(i).setIncorrect(false);
                    if (answers.get(i).getAnswerId() == questions.get(currentQuestion).getCorrectAnswerId()) //correct answer
                        answers.get(i).setCorrect(true);
                }
                // Counts the user's own vote locally so the adapter's figures include it without a
                // reload; for the same reason the total passed is one more than the question's
                // stored total.
                answers.get(pos).setVotes(answers.get(pos).getVotes() + 1);
                answerAdapter.setTotal(questions.get(currentQuestion).getTotalVotes() + 1);
                // Example: with correctAnswerId 7 and tapped answerId 4 the wrong branch runs,
                // answer 7 is drawn correct and answer 4 incorrect.
                if (answers.get(pos).getAnswerId() != questions.get(currentQuestion).getCorrectAnswerId()) {

                    answers.get(pos).setIncorrect(true);
                    new Handler().postDelayed(() -> {
                        onWrongAnswer();
                    }, answerDelayMs);
                    incorrectCount++;

                } else { //Correct
                    correctCount++;
                    new Handler().postDelayed(() -> {
                        onCorrectAnswer();
                    }, answerDelayMs);
                }
                answerAdapter.notifyDataSetChanged();
            }
        }

        // A wrong answer moves on only through useHeart, which either spends a heart or opens the
        // buy-life dialog.
        private void onWrongAnswer() {
            useHeart();
        }

        private void onCorrectAnswer() {
            // On the last question the results are shown directly; nextQuestion would reach the
            // same place through its size check.
            if (currentQuestion == questions.size() - 1)
                showResults();
            else
                nextQuestion();
        }
    };


    /**
     * Restarts the countdown from timeTakenMs and hides the previous fact. It then builds a fresh
     * adapter over the question's own answer objects, so their selection flags decide how they are
     * drawn.
     */
    void showQuestion(int index) {
        startTimer();
        factContainer.setVisibility(View.GONE);
        QuizQuestion question = questions.get(index);
        questionTitle.setText(AppUtils.formatText(question.getTitle()));
        // The shown index is 1-based: index 0 of 10 questions reads as question 1 of 10.
        questionIndexText.setText(getResources().getString(R.string.prompt_question_index,index + 1, questions.size()));

        answerAdapter = new QuizAnswerAdapter(question.getAnswers(), answerListener, question.getTotalVotes());
        answersList.setAdapter(answerAdapter);
    }

    void startTimer() {
        // One countdown spans the whole quiz: it runs for the time left and ticks every 100 ms.
        // Example: a 60-second quiz with 12500 ms used runs for 47500 ms. On its first tick
        // timeTakenMs becomes 60000 minus about 47500, and the text shows 47.
        countDownTimer = new CountDownTimer(quiz.getDuration() * 1000 - timeTakenMs, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (adShowing)
                    cancel();
                // answerListener marks every answer selected, so checking the first answer of the
                // final question tells whether the last question has been answered.
                if (questions.get(questions.size() - 1).getAnswers().get(0).isSelected()) //If Last Question was answered
                    stopTimer();
                // Elapsed time is measured against the full duration, so it continues from where
                // earlier countdowns stopped.
                timeTakenMs = (quiz.getDuration() * 1000) - millisUntilFinished;
                timerText.setText(String.valueOf(millisUntilFinished / 1000));
                // The bar's max is the duration in seconds, set in setupQuizHeader, so progress is
                // the whole seconds left. The animated setter only exists from API 24.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    timerBar.setProgress((int) (millisUntilFinished / 1000), true);
                else
                    timerBar.setProgress((int) (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                timeTakenMs = quiz.getDuration() * 1000; //the last tick came before the end
                timerText.setText("0");
                // Running out of time ends the game, whichever question is shown.
                showGameOver();
            }
        };
        countDownTimer.start();
    }

    void stopTimer() {
        // startTimer must have run at least once, since countDownTimer is null before that.
        countDownTimer.cancel();
    }


    /**
     * Resets the per-run counters and shows the quiz screen with currentQuestion. It is called
     * once the questions arrive, when that index is still 0.
     */
    void startQuiz() {
        correctCount = 0;
        incorrectCount = 0;
        timeTakenMs = 0;
        questionsSinceAd = 0;
        loadInterstitial();
        quizScreen.setVisibility(View.VISIBLE);
        heartsUsed = 0;
        coinsUsed = 0;
        detailScreen.setVisibility(View.GONE);
        gameOverScreen.setVisibility(View.GONE);
        animateScale(quizScreen, 0, 1, 300);
        showQuestion(currentQuestion);
    }

    void loadQuestions() {
        loadingShimmer.setVisibility(View.VISIBLE);
        loadingShimmer.startShimmer();
        HashMap<String,String> params = new HashMap<>();
        // The questions belong to this participation. The login key travels in the query string
        // and the other values as form fields through getParams.
        params.put("participateId", String.valueOf(quiz.getParticipateId()));
        String actionUrl = "https://quiz.example/ajax/quiz.php?action=get_questions&__nonce=YOUR_NONCE&loginKey=" + session.getLoginKey();
        StringRequest postReq = new StringRequest(Request.Method.POST, actionUrl,
                response -> {
                    loadingShimmer.stopShimmer();
                    loadingShimmer.setVisibility(View.GONE);
                    try {
                        JSONObject respObject = new JSONObject(response);
                        if (respObject.getInt("status") == 200) {
                            JSONArray data = respObject.getJSONArray("data");
                            // Clears the list before adding, so a repeated response cannot leave
                            // questions from an earlier load.
                            questions.clear();

                            for (int i=0; i < data.length(); i++) {
                                JSONObject question = data.getJSONObject(i);
                                questions.add(gson.fromJson(question.toString(), QuizQuestion.class));
                            }
                            // Both settings must be present in the response. A missing key throws
                            // JSONException, which shows the toast, and the quiz does not start.
                            heartCost = respObject.getInt("heartCost");
                            adAfterQuestions = respObject.getInt("adAfterNQuestion");
                            startQuiz();
                        } else
                            showToast("We're unable to load Questions.");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("We're unable to load Questions.");
                    }
                },
                error -> {
                    //Failed to load questions
                    showToast(
                            "We're unable to load Questions.");
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        RequestManager.getInstance(this).addToRequestQueue(postReq);
    }

    void showToast(String text) {
        if (getApplicationContext() != null)
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Makes the two back cards as tall as the main card and narrower by fixed amounts, so they
     * show behind it as a stack. Example with 10 dp = 20 px and a 600 px main card: card1 gets a
     * 480 px minimum width and card2 540 px.
     */
    void adjustCardSizes() {
        int cardWidth = cardMain.getMeasuredWidth();
        int cardHeight =  cardMain.getMeasuredHeight();
        int dp = (int) AppUtils.dpToPx(10, this);
        if (card1.getMinimumHeight() == cardHeight && card1.getMinimumWidth() == cardWidth - (dp*6))
            return; //unchanged: setting them again would request yet another layout, endlessly
        card1.setMinimumHeight(cardHeight);
        card2.setMinimumHeight(cardHeight);
        card1.setMinimumWidth(cardWidth - (dp*6));
        card2.setMinimumWidth(cardWidth - (dp*3));
    }

    /**
     * Shows placeholders until the balance arrives. If the status is not 200 or parsing fails, the
     * placeholders stay, and a network error is only logged to Crashlytics.
     */
    public void loadUserInfo() {
        coinsButton.setText("...");
        heartsButton.setText("...");
        String url = "https://quiz.example/ajax/user.php?__nonce=YOUR_NONCE&loginKey=" + session.getLoginKey();
        final HashMap<String, String> params = new HashMap<>();
        params.put("field", "balance");
        StringRequest postReq = new StringRequest(Request.Method.POST, url,
                (response) -> {
                    try {
                        JSONObject respObject = new JSONObject(response);
                        if (respObject.getInt("status") == 200) {
                            JSONObject dataObject = respObject.getJSONObject("data");
                            coins = dataObject.getInt("coins");
                            // The key name "lifes" is read as the server sends it.
                            lives = dataObject.getInt("lifes");
                            updateHeaderCounts();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },

                error ->
                        Crashlytics.logException(error)
        ) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(postReq);
    }

    /**
     * Fills the header from quiz alone. The thumbnail is loaded through the shared image loader,
     * or a bundled background is used when it is empty, and the timer bar is scaled to the
     * duration in seconds. An image load error leaves the thumbnail as it was.
     */
    void setupQuizHeader() {
        if (!TextUtils.isEmpty(quiz.getThumbnail()))
            RequestManager.getInstance(this).getImageLoader().get(quiz.getThumbnail(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    thumbnail.setImageBitmap(response.getBitmap());
                }
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        else
            thumbnail.setImageDrawable(getResources().getDrawable(R.drawable.bg));
        timerText.setText(String.valueOf(quiz.getDuration()));
        timerBar.setMax(quiz.getDuration());
        questionIndexText.setText(getResources().getString(R.string.prompt_question_index, currentQuestion + 1, questions.size()));
        quizTitle.setText(quiz.getTitle());
    }

    /**
     * Full duration minus elapsed time, in ms; 0 or less means time is up, which nextQuestion and
     * answerListener both check.
     */
    long remainingTimeMs() {
        return (quiz.getDuration() * 1000) - timeTakenMs;
    }

    /**
     * Scales v on both axes from `from` to `to`, pivoting on its bottom left corner (0 and 1
     * relative to itself). Fill-after keeps the end scale, so a 0 to 1 animation leaves the view
     * at full size.
     */
    public void animateScale(View v, float from, float to, int duration) {
        Animation animation = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animation.setFillAfter(true);
        animation.setDuration(duration);
        v.startAnimation(animation);
    }

    /**
     * Grows the heart button to 1.3 over 300 ms, lowers lives and redraws the counts at 500 ms,
     * then shrinks it back from 700 ms, so the count changes while the icon is enlarged.
     */
    void useHeartAnimation() {
        animateScale(heartsButton, 1, 1.3f, 300);
        //Delay for heart to disappear
        new Handler().postDelayed(() -> {
            lives--;
            updateHeaderCounts();
        }, 500);
        new Handler().postDelayed(() -> {
            animateScale(heartsButton, 1.3f, 1.f, 300);
        }, 700);
    }

    /**
     * Switches to the detail screen, shows the local counts, then asks the server for the score,
     * sending time, coins and hearts used. Whatever the outcome, the leaderboard opens
     * answerDelayMs later, and a status other than 200 keeps the calculating text. quizScreen is
     * emptied, so its question views cannot be reached again.
     */
    void showResults() {
        gameOverScreen.setVisibility(View.GONE);
        quizScreen.setVisibility(View.GONE);
        detailScreen.setVisibility(View.VISIBLE);
        quizScreen.removeAllViews();
        animateScale(detailScreen, 0,1,300);
        totalQuestionsText.setText(NumberFormat.getInstance().format(questions.size()));
        correctAnswersText.setText(NumberFormat.getInstance().format(correctCount));
        incorrectAnswersText.setText(NumberFormat.getInstance().format(incorrectCount));
        // Whole seconds, truncated: 47900 ms shows as 47s.
        timeTakenText.setText((timeTakenMs / 1000) + "s");
        totalScoreText.setText(getResources().getString(R.string.prompt_calculating));
        factContainer.setVisibility(View.GONE);
        final HashMap<String, String> params = new HashMap<>();
        params.put("participateId", String.valueOf(quiz.getParticipateId()));
        params.put("timeTaken", String.valueOf(timeTakenMs));
        params.put("coinUsed", String.valueOf(coinsUsed));
        params.put("heartUsed", String.valueOf(heartsUsed));

        String actionUrl = "https://quiz.example/ajax/quiz.php?__nonce=YOUR_NONCE&action=submit_quiz&loginKey=" + session.getLoginKey();
        StringRequest postReq = new StringRequest(Request.Method.POST, actionUrl,
                (response) -> {
                    Log.d("QuizPlayActivity", response);
                    try {
                        JSONObject respObject = new JSONObject(response);
                        if (respObject.getInt("status") == 200) {
                            totalScoreText.setText(
                                    NumberFormat.getInstance().format(respObject.getInt("data"))
                            );
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getString(R.string.error_server));
                    }
                    new Handler().postDelayed(() -> {
                        openLeaderboard();
                    }, answerDelayMs);
                }, error -> {
                    error.printStackTrace();
                    showToast(getString(R.string.error_no_internet_connection));
                    new Handler().postDelayed(() -> openLeaderboard(), answerDelayMs);
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        loadInterstitial();
        RequestManager.getInstance(this).addToRequestQueue(postReq);
    }

    /**
     * Passes the same quiz JSON on and finishes this activity, so going back does not return to a
     * finished quiz.
     */
    private void openLeaderboard() {
        Intent intent = new Intent(getApplicationContext(), QuizLeaderboard.class);
        intent.putExtra("quiz", gson.toJson(quiz));
        startActivity(intent);
        finish();
    }

    void showGameOver() {
        quizScreen.removeAllViews();
        gameOverScreen.setVisibility(View.VISIBLE);
        gameOverText2.setVisibility(View.GONE);
        gameOverText1.setVisibility(View.VISIBLE);
        animateScale(gameOverText1, 0,1,300);

        new Handler().postDelayed(() -> {
            gameOverText2.setVisibility(View.VISIBLE);
            animateScale(gameOverText2, 0,1,300);
        }, 300);
        new Handler().postDelayed(() -> {
            showResults();
        }, 1200);
    }

    /**
     * Spends a heart only if one is left. The server is told without the reply being read, the
     * local count drops through the animation, and the next question comes after answerDelayMs.
     * With no hearts left, the buy-life dialog opens and the flow waits on its buttons.
     */
    void useHeart() {
        if (lives > 0) {
            useHeartAnimation();
            String actionUrl = "https://quiz.example/ajax/quiz.php?action=use_heart&__nonce=YOUR_NONCE&loginKey=" + session.getLoginKey();
            StringRequest postReq = new StringRequest(actionUrl, response -> ignoreResponse(response), error -> ignoreErrorResponse(error));
            RequestManager.getInstance(this).addToRequestQueue(postReq);
            new Handler().postDelayed(() -> {
                nextQuestion();
            }, answerDelayMs);
            heartsUsed++;
        } else {
            showBuyLifeDialog();
        }
    }

    //Sends the chosen answer to the server
    void submitAnswer(int questionId, int answerId){
        // The IDs are sent as form fields. A reply is only logged, while a failed request ends the
        // game through onAnswerError.
        final HashMap<String, String> params = new HashMap<>();
        params.put("questionId", String.valueOf(questionId));
        params.put("answerId", String.valueOf(answerId));
        params.put("participateId", String.valueOf(quiz.getParticipateId()));
        Log.d("QuizPlay", gson.toJson(params));
        String actionUrl = "https://quiz.example/ajax/quiz.php?action=submit_answer&__nonce=YOUR_NONCE&loginKey=" + session.getLoginKey();
        StringRequest postReq = new StringRequest(Request.Method.POST, actionUrl,
                response -> {
                    logResponse(response);
                },
                error -> {
                    onAnswerError(error);
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        RequestManager.getInstance(this).addToRequestQueue(postReq);
    }

    /**
     * A failed answer request ends the game at once, even though the answer has already been shown
     * as picked.
     */
    private void onAnswerError(VolleyError error) {
        Log.e("QuizPlay", "error", error);
        showToast(getResources().getString(R.string.error_no_internet_connection));
        showGameOver();
    }

    private static void logResponse(String response) {
        Log.d("QuizPlay",response);
    }

    /**
     * Forwards the lifecycle to the rewarded ad object; onResume and onDestroy do the same.
     */
    @Override
    protected void onPause() {
        rewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        rewardedVideoAd.resume(this);
    }

    /**
     * Flow for a video heart: the tap sets videoRequested, and the loaded callback shows the video
     * only while that is set. Opening the video clears the flag and sets adShowing so the
     * countdown stops. The reward moves to the next question, and closing reloads an ad and
     * restarts the countdown.
     */
    private RewardedVideoAdListener rewardedVideoListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            if (videoRequested)
                rewardedVideoAd.show();
        }

        @Override
        public void onRewardedVideoAdOpened() {
            adShowing = true;
            videoRequested = false; //Ad request is handled
        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoAdClosed() {
            if (buyLifeDialog != null)
                buyLifeDialog.dismiss();
            loadRewardedAd();
            adShowing = false;
            if (rewarded) { //the timer of the question shown on the reward stopped while the ad showed
                rewarded = false;
                stopTimer();
                startTimer();
            }
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            if (buyLifeDialog != null)
                buyLifeDialog.dismiss();
            heartsUsed++;
            rewarded = true;
            // The countdown started by nextQuestion cancels itself on its first tick because
            // adShowing is still true; onRewardedVideoAdClosed starts it again.
            nextQuestion();
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            //User left the app, the quiz ends.
            showGameOver();
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            if (videoRequested) { //video was not requested automatically, the user intended to watch a video.
                if (buyLifeDialog != null)
                    buyLifeDialog.dismiss();
                showGameOver();
                    showToast("We're unable to server you video. Try again later.");
            }
        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    };

    /**
     * Formats with the default locale, so 1234 shows as 1,234 in English.
     */
    void updateHeaderCounts() {
        heartsButton.setText(NumberFormat.getInstance().format(lives));
        coinsButton.setText(NumberFormat.getInstance().format(coins));
    }

    /**
     * Tells the server about the purchase without reading the reply, and deducts the coins locally
     * at once. Example: 120 coins with heartCost 50 leave 70 coins and coinsUsed 50; a second
     * purchase leaves 20 and 100. Unlike useHeart, lives is not changed and the next question
     * comes immediately.
     */
    void buyHeart() {
        String url = "https://quiz.example/ajax/quiz.php?action=buy_heart&__nonce=YOUR_NONCE&loginKey=" + session.getLoginKey();
        StringRequest postReq = new StringRequest(url,
                (response) -> ignoreResponse(response),
                (error) -> ignoreErrorResponse(error)
        );

        RequestManager.getInstance(this).addToRequestQueue(postReq);
        coins -= heartCost;
        coinsUsed += heartCost; //To be send to server on submit
        updateHeaderCounts();
        if (buyLifeDialog != null)
            buyLifeDialog.dismiss();

        nextQuestion();
    }

    void loadRewardedAd() {
        rewardedVideoAd.loadAd(getResources().getString(R.string.video_reward_ad_placement_buy_heart_quizActivity),
                new AdRequest.Builder().build());
    }

    /**
     * Builds the dialog anew each time. The coin button shows only when coins cover heartCost, so
     * it is hidden at 40 coins for a cost of 50. If no video is ready, a rewarded load starts so
     * the video button can respond sooner.
     */
    void showBuyLifeDialog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // Reset so that an ad finishing its load now is not shown until the user taps the video
        // button.
        videoRequested = false;
        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_more_life, viewGroup, false);
        buttonWithTopIcon coinBtn = dialogView.findViewById(R.id.coinBtn);
        buttonWithTopIcon videoBtn = dialogView.findViewById(R.id.videoBtn);
        coinBtn.setText(NumberFormat.getInstance().format(heartCost));
        if (coins >= heartCost)
            coinBtn.setVisibility(View.VISIBLE);
        else
            coinBtn.setVisibility(View.GONE);

        //Load ad if not loaded
        if (!rewardedVideoAd.isLoaded())
            loadRewardedAd();

        coinBtn.setOnClickListener(view -> onBuyClick(view));
        videoBtn.setOnClickListener(view -> onWatchVideoClick(view));
        ImageView closeBtn = dialogView.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(view -> onDialogClose(view));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The back key and outside taps do not cancel the dialog, so it is left through its
        // buttons or when the video listener dismisses it.
        builder.setCancelable(false);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                showGameOver();
            }
        });
        builder.setView(dialogView);
        buyLifeDialog = builder.create();
        buyLifeDialog.show();
    }
    private void onBuyClick(View view) {
        buyHeart();
    }

    /**
     * With no loaded video the tap starts a load. Because videoRequested is now true,
     * onRewardedVideoAdLoaded shows the video, or onRewardedVideoAdFailedToLoad ends the game.
     */
    private void onWatchVideoClick(View view) {
        videoRequested = true;
        if (rewardedVideoAd.isLoaded())
            rewardedVideoAd.show();
        else {
            showToast("Loading video...");
            loadRewardedAd();
        }
    }

    /**
     * Declining a heart ends the game.
     */
    private void onDialogClose(View view) {
        if (buyLifeDialog != null)
            buyLifeDialog.dismiss();
        showGameOver();
    }

    @Override
    public void onDestroy() {
        // The timer is null if the questions never loaded. Cancelling it stops onFinish from
        // running after the activity is gone.
        if (countDownTimer != null)
            countDownTimer.cancel();
        rewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    void loadInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private static void ignoreResponse(String response) {
    }

    private static void ignoreErrorResponse(VolleyError error) {
    }

    /**
     * Shows an interstitial as soon as it loads if the question threshold is already met. While it
     * is open the countdown is paused and the question count reset; on close the countdown
     * restarts and the next ad is preloaded.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            if (adAfterQuestions != 0 && questionsSinceAd >= adAfterQuestions)
                interstitialAd.show();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {

        }

        @Override
        public void onAdClicked() {

        }

        @Override
        public void onAdOpened() {
            adShowing = true;
            questionsSinceAd = 0;
            stopTimer();
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdClosed() {
            adShowing = false;
            // startTimer resumes from timeTakenMs, so time spent on the ad is not counted against
            // the quiz.
            startTimer();
            loadInterstitial();
        }
    };
}
