/*
 * Fills a horizontal LinearLayout with one ImageView per URL. Each view requests its bitmap from
 * the shared Volley ImageLoader and calls the listener when tapped. load may be called again,
 * because it first drops the previous images.
 */
package app.eltalin.android.gamezone;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.eltalin.android.inc.RequestManager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * A row of the tournament's gallery images, loaded through the shared ImageLoader; a tap hands the
 * image to the listener.
 */
public class TournamentImageSlider extends LinearLayout {

    public TournamentImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void load(String title, String[] urls, SliderListener listener) {
        removeAllViews();
        for (String url : urls) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setPadding(4, 0, 4, 0);
            // Every image takes the title as its accessibility description.
            image.setContentDescription(title);
            image.setOnClickListener(v -> listener.onItemClick(new SliderItem()));
            // Width 0 with weight 1 gives each image an equal share of the row, e.g. a third each
            // for three URLs; an empty array leaves the row empty.
            addView(image, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            RequestManager.getInstance(getContext()).getImageLoader().get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    image.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }

    public static class SliderItem {
    }

    public interface SliderListener {
        void onItemClick(SliderItem item);
    }
}
