/*
 * Builds a vertical, centred, clickable column with an ImageView above a TextView and fills it
 * once from the XML attributes; afterwards only the text can change, through setText.
 */
package app.eltalin.android.inc.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.eltalin.android.R;

/**
 * A text with an icon above it, e.g. a coin count under a coin. Set from XML with app:icon and
 * android:text.
 */
public class buttonWithTopIcon extends LinearLayout {

    private ImageView icon;
    private TextView text;

    public buttonWithTopIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);

        icon = new ImageView(context);
        text = new TextView(context);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Reads app:icon and android:text; an absent attribute gives null and leaves the icon or
        // text empty. recycle returns the array and must follow the last read.
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.buttonWithTopIcon);
        icon.setImageDrawable(values.getDrawable(R.styleable.buttonWithTopIcon_icon));
        text.setText(values.getText(R.styleable.buttonWithTopIcon_android_text));
        values.recycle();
    }

    public void setText(CharSequence value) {
        text.setText(value);
    }
}
