package app.eltalin.android.gamezone;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// SKELETON: to be written
public class TournamentImageSlider extends LinearLayout {

    public TournamentImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(String title, String[] urls, SliderListener listener) {
    }

    public static class SliderItem {
    }

    public interface SliderListener {
        void onItemClick(SliderItem item);
    }
}
