/*
 * Shows a quiz question's answers as quiz_answer views, one per entry, and reports a tap to the
 * listener by the answer's index. Each bind passes the current total to the view, then copies the
 * answer's text, selected, correct, incorrect and vote state into it. Rows whose answer is not
 * selected fade in. The fades are staggered by position until the list first changes scroll state;
 * after that, every new row waits the same delay.
 */
package app.eltalin.android.inc.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.eltalin.android.QuizPlayActivity;
import app.eltalin.android.inc.layout.quiz_answer;
import app.eltalin.android.inc.model.QuizAnswer;

import java.util.ArrayList;

public class QuizAnswerAdapter extends RecyclerView.Adapter<QuizAnswerAdapter.QuizAnswerViewHolder> {
    QuizPlayActivity.AnswerListener listener;
    ArrayList<QuizAnswer> answers;

    /**
     * Each answer view receives this value when it is bound. setTotal only stores it, so rows
     * already on screen keep the old total until they are bound again.
     */
    private int total;

    private long animationDuration = 500;
    private boolean animateEntries = true;

    public QuizAnswerAdapter(ArrayList<QuizAnswer> answers, QuizPlayActivity.AnswerListener listener, int total) {
        this.listener = listener;
        this.answers = answers;
        this.total = total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public QuizAnswerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(QuizAnswerViewHolder quizAnswerViewHolder, int i) {
        bindHolder(quizAnswerViewHolder, i);
    }

    public QuizAnswerViewHolder createHolder(ViewGroup viewGroup, int i) {

        // These views are built in code rather than inflated, with full width and wrapped height.
        quiz_answer answerView = new quiz_answer(viewGroup.getContext());
        answerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        QuizAnswerViewHolder holder = new QuizAnswerViewHolder(answerView);
        return holder;
    }

    public void bindHolder(QuizAnswerViewHolder holder, int i) {
        holder.answer = answers.get(i);
        holder.answerView.setTotal(total);
        holder.bind();

        // The tap reports the position i captured at bind time, not the answer object, so listener
        // indices refer to positions in answers.
        holder.answerView.setOnClickListener(view -> onAnswerClick(i, view));

        // A selected answer is shown at full opacity right away, with no fade.
        if (!holder.answer.isSelected()) {
            animateItem(holder.answerView, i);
        }
    }

    private void onAnswerClick(int i, View v) {
        listener.onAnswerSelected(i);
    }

    @Override
    public int getItemCount() {
        return answers.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any scroll-state change turns staggering off for good, because animateEntries is
                // never set back to true.
                animateEntries = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Position 0 waits (1*500)/3 = 166 ms and position 1 waits 333 ms. After a scroll, every row
     * waits 250 ms. The fade then runs 500 ms.
     */
    private void animateItem(View view, int i) {

        // staggered by position until the list has been scrolled once
        if (!animateEntries) {
            // Setting -1 marks the after-scroll case: the delay below becomes 500/2 = 250 ms
            // instead of (i+1)*500/3.
            i = -1;
        }

        boolean afterScroll = i == -1;
        int counter = i + 1;

        float startingAlpha = 0.0f;
        float endingAlpha = 1.0f;

        // The row is hidden right away so it stays invisible through its start delay.
        view.setAlpha(startingAlpha);

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(
                view,
                "alpha",
                startingAlpha,
                (endingAlpha + startingAlpha) / 2.0f,
                endingAlpha
        );

        ObjectAnimator.ofFloat(view, "alpha", startingAlpha).start();
        fadeAnimator.setStartDelay(afterScroll ? animationDuration / 2 : (counter * animationDuration) / 3);

        fadeAnimator.setDuration(animationDuration);
        animatorSet.play(fadeAnimator);
        fadeAnimator.start();
    }

    public class QuizAnswerViewHolder extends RecyclerView.ViewHolder {
        QuizAnswer answer;
        quiz_answer answerView;

        public QuizAnswerViewHolder(View itemView) {
            super(itemView);

            // This cast holds because createHolder builds a quiz_answer for every holder.
            this.answerView = (quiz_answer) itemView;
        }

        public void bind() {
            answerView.setText(this.answer.getText());

            answerView.setSelected(this.answer.isSelected());
            answerView.setCorrect(this.answer.isCorrect());
            answerView.setIncorrect(this.answer.isIncorrect());
            answerView.setVoted(this.answer.getVotes());
        }
    }
}
