package app.eltalin.android.inc.model;

import java.util.ArrayList;

/**
 * A quiz question with its title, fact text, score, total votes, id, the correct answer's id and
 * its list of QuizAnswer choices. getAnswers returns the stored list itself, so changes made
 * through it alter this question.
 */
public class QuizQuestion {
    private String title,fact;
    private int score,totalVotes,questionId,correctAnswerId;
    private ArrayList<QuizAnswer> answers;

    public int getTotalVotes() {
        return totalVotes;
    }

    public int getQuestionId() {
        return questionId;
    }

    public String getTitle() {
        return title;
    }

    public String getFact() {
        return fact;
    }

    public int getCorrectAnswerId() {
        return correctAnswerId;
    }

    public ArrayList<QuizAnswer> getAnswers() {
        return answers;
    }
}
