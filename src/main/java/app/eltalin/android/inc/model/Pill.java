package app.eltalin.android.inc.model;

import android.graphics.drawable.Drawable;

/**
 * A small badge model: an icon Drawable, its text and an int colour. All three are set together by
 * the full constructor and only read afterwards.
 */
public class Pill {
    Drawable icon;
    String text;
    int color;

    public Pill(){}

    public Pill(Drawable icon, String text, int color){
        this.icon = icon;
        this.text = text;
        this.color = color;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }
}
