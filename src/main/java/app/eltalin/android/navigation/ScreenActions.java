/*
 * Declares the one-method callback through which a card or button passes an action string to
 * whatever screen implements it.
 */
package app.eltalin.android.navigation;

/**
 * Screen actions are plain strings such as "redeem", "quiz" or "earn_coin" that a card or a
 * button hands to the host screen.
 */
public class ScreenActions {

    public interface ScreenActionListener {
        void onScreenAction(String action);
    }
}
