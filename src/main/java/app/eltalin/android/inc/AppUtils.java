/*
 * Gathers static helpers. None keeps state except saveToken, which writes to the "fcm" shared
 * preferences. formatHtml and saveFcmToken only forward to formatText and saveToken.
 */
package app.eltalin.android.inc;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import app.eltalin.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens: HTML text, times, sizes, colours, clipboard, sharing and the
 * push token.
 */
public class AppUtils {

    /**
     * Server texts may carry simple HTML such as <b> or <br>; null becomes an empty text.
     */
    public static CharSequence formatText(String text) {
        if (text == null)
            return "";
        // Legacy mode separates block elements such as paragraphs with blank lines.
        return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static CharSequence formatHtml(String html) {
        return formatText(html);
    }

    /**
     * Unix seconds to a short local date and time, e.g. "16 Dec, 09:30".
     */
    public static String formatTime(long secs) {
        // Seconds are widened to milliseconds as a long before reaching Date; the device's locale
        // and time zone decide the month name and the hour.
        return new SimpleDateFormat("dd MMM, HH:mm", Locale.getDefault()).format(new Date(secs * 1000L));
    }

    public static float dpToPx(float dp, Context context) {
        // Scales by the screen density: 16 dp is 32 px at density 2.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Black text on light colours and white text on dark ones.
     */
    public static int getContrastColor(int color) {
        // Green weighs most: pure red gives 0.299, under 0.5, so the text is white, while pure
        // yellow gives 0.886, so it is black.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Current time in Unix seconds.
     */
    public static long getTimestamp() {
        // Integer division drops the milliseconds: 1500 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is labelled with the app name.
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), text));
    }

    public static void shareLink(String url, Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, url);
        // The chooser is titled with the slide_5_title string.
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.slide_5_title)));
    }

    /**
     * The app's colours, used for the confetti of a credited balance.
     */
    public static int[] getRevealColor(Context context) {
        // The order is primary, accent, white.
        return new int[]{
                ContextCompat.getColor(context, R.color.colorPrimary),
                ContextCompat.getColor(context, R.color.colorAccent),
                ContextCompat.getColor(context, R.color.colorWhite)
        };
    }

    /**
     * Keeps the latest push token in the "fcm" preferences.
     */
    public static void saveToken(Context context, String token) {
        // apply writes in the background, and a later token overwrites the stored one.
        context.getSharedPreferences("fcm", Context.MODE_PRIVATE).edit().putString("token", token).apply();
    }

    public static void saveFcmToken(Context context, String token) {
        saveToken(context, token);
    }
}
