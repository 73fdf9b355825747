package app.eltalin.android.inc.model;

/**
 * One answer choice. Its id and text are read-only, while the vote count and the selected, correct
 * and incorrect flags can be set. correct and incorrect are separate booleans, so both, one or
 * neither may be true; nothing here keeps them exclusive.
 */
public class QuizAnswer {
    private int votes,answerId;
    private String text;
    private boolean selected,correct,incorrect;

    public boolean isIncorrect() {
        return incorrect;
    }

    public void setIncorrect(boolean incorrect) {
        this.incorrect = incorrect;
    }

    public int getAnswerId() {
        return answerId;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public String getText() {
        return text;
    }
}
