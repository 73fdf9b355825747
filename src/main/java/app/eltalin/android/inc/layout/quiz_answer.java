/*
 * Draws an answer as a frame with a vote bar behind a row holding the answer text and a
 * percentage. Each setter stores one field and calls refresh, so the calls may come in any order
 * and the latest state wins. refresh picks the colours and text from answered, correct and
 * incorrect, and sizes the bar to the vote share once the width is known.
 */
package app.eltalin.android.inc.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One answer of a quiz question. Once answered it shows its share of the votes as a bar and a
 * percentage, green for the right answer and red for a wrong choice.
 */
public class quiz_answer extends FrameLayout {

    private static final int COLOR_IDLE = Color.parseColor("#E0E0E0");
    private static final int COLOR_VOTES = Color.parseColor("#BDBDBD");
    private static final int COLOR_CORRECT = Color.parseColor("#66BB6A");
    private static final int COLOR_INCORRECT = Color.parseColor("#EF5350");
    private static final int COLOR_CORRECT_ROW = Color.parseColor("#C8E6C9");
    private static final int COLOR_INCORRECT_ROW = Color.parseColor("#FFCDD2");

    private View bar;
    private TextView text;
    private TextView percent;
    /**
     * correct outranks incorrect when both are set, and neither shows until answered.
     */
    private boolean answered, correct, incorrect;
    private int votes, total;

    public quiz_answer(Context context) {
        super(context);
        setBackgroundColor(COLOR_IDLE);
        setPadding(0, 4, 0, 4);
        bar = new View(context);
        // The bar starts zero wide; the row is added after it, so the text draws over the bar.
        addView(bar, new LayoutParams(0, LayoutParams.MATCH_PARENT));

        LinearLayout row = new LinearLayout(context);
        row.setPadding(24, 24, 24, 24);
        text = new TextView(context);
        percent = new TextView(context);
        // The weighted text takes the spare width, which pushes the percentage to the right end.
        row.addView(text, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(percent);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String value) {
        text.setText(value);
    }

    /**
     * True once the question has been answered; only then are votes and marks shown.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        answered = selected;
        refresh();
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
        refresh();
    }

    public void setIncorrect(boolean incorrect) {
        this.incorrect = incorrect;
        refresh();
    }

    public void setVoted(int votes) {
        this.votes = votes;
        refresh();
    }

    public void setTotal(int total) {
        this.total = total;
        refresh();
    }

    /**
     * The share of the votes in whole percent, 0 while there are none.
     */
    private int getShare() {
        // Rounds to the nearest whole: 1 of 3 votes is 33.3, shown as 33; 2 of 3 is 66.7, shown as
        // 67.
        return total > 0 ? Math.round(votes * 100f / total) : 0;
    }

    private void refresh() {
        // the whole row is tinted too, so the mark shows however small the share
        setBackgroundColor(!answered ? COLOR_IDLE : correct ? COLOR_CORRECT_ROW : incorrect ? COLOR_INCORRECT_ROW : COLOR_IDLE);
        if (!answered) {
            percent.setText("");
            bar.setVisibility(GONE);
            return;
        }
        percent.setText(getShare() + "%");
        bar.setVisibility(VISIBLE);
        bar.setBackgroundColor(correct ? COLOR_CORRECT : incorrect ? COLOR_INCORRECT : COLOR_VOTES);
        // the bar's width follows the share once the row is laid out
        post(() -> {
            LayoutParams params = (LayoutParams) bar.getLayoutParams();
            // Before layout getWidth is zero, hence the post; the share is read when the runnable
            // runs, e.g. a width of 600 at 67% gives 402.
            params.width = getWidth() * getShare() / 100;
            bar.setLayoutParams(params);
        });
    }
}
