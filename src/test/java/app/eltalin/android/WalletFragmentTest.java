/*
 * Opens the wallet tab of the main screen for a signed-in user and checks the cards built from the
 * server's answer. It checks their text and colour, and that the card buttons replace the main
 * fragment with the earn or game zone screen. Redeeming moves the cash balance to zero on the
 * server. An unknown login key shows the refusal and leaves no cards, with the balance still
 * showing dots. The helpers share the launched activity through the main field.
 */
package app.eltalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import app.eltalin.android.earn.EarnCoinTaskActions;
import app.eltalin.android.gamezone.GameZoneFragment;
import app.eltalin.android.inc.WelcomePrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WalletFragmentTest extends ServerTest {

    private MainActivity main;

    /** Signs in with that key and taps the wallet in the bottom bar. */
    private void openWallet(String key) {
        signIn("asha@example.com", key);
        new WelcomePrefs(context).setMainActivityShown(true);
        main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.main_navigation).findViewById(R.id.navigation_wallet).performClick();
    }

    private ViewGroup cards() {
        // The card container can be missing until the fragment inflates and empty until the server
        // answers, so both are awaited.
        waitUntil(() -> main.findViewById(R.id.wallet_cards) != null
                && ((ViewGroup) main.findViewById(R.id.wallet_cards)).getChildCount() > 0);
        return main.findViewById(R.id.wallet_cards);
    }

    private String text(ViewGroup cards, int card, int id) {
        return ((TextView) cards.getChildAt(card).findViewById(id)).getText().toString();
    }

    private TextView button(ViewGroup cards, int card, int button) {
        return (TextView) ((ViewGroup) cards.getChildAt(card).findViewById(R.id.card_buttons)).getChildAt(button);
    }

    private Object tap(TextView button) {
        button.performClick();
        // Idling the main looper runs the pending fragment transaction, so the lookup returns the
        // fragment the tap opened.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    @Test
    public void cardsFromTheServerAndTheirButtonsActions() {
        // The coin count is set on the server before launch, so the coin card must show 1750.
        server.user("HC1001").addProperty("coins", 1750);
        openWallet("key-asha");
        ViewGroup cards = cards();
        assertEquals(3, cards.getChildCount());
        assertEquals("Cash wallet", text(cards, 0, R.id.card_title));
        assertEquals("Your redeemable balance in INR", text(cards, 0, R.id.card_subtitle));
        assertEquals("125.50", text(cards, 0, R.id.card_balance));
        // The cast requires the card's background to be a plain ColorDrawable.
        assertEquals(Color.parseColor("#1E88E5"), ((ColorDrawable) cards.getChildAt(0).getBackground()).getColor());
        assertEquals("1750", text(cards, 1, R.id.card_balance));
        assertEquals("Earn coins", button(cards, 1, 1).getText().toString());

        assertTrue(tap(button(cards, 1, 1)) instanceof EarnCoinTaskActions);
        main.onBackPressed();
        // After going back, cards() is called again because the wallet's views are rebuilt and
        // must be fetched afresh.
        assertTrue(tap(button(cards(), 2, 0)) instanceof GameZoneFragment);
    }

    @Test
    public void redeemRequestsAnInvoice() {
        openWallet("key-asha");
        TextView redeem = button(cards(), 0, 0);
        assertEquals("Redeem", redeem.getText().toString());
        redeem.performClick();
        // The processing toast appears at once, and the wait below looks for the server's later
        // message to replace it.
        assertEquals(main.getString(R.string.prompt_processing), ShadowToast.getTextOfLatestToast());
        waitUntil(() -> "Check your Notification!".equals(ShadowToast.getTextOfLatestToast()));
        // The whole redeemable balance, 125.50 in the first test, is cleared on the server.
        assertEquals("0.00", server.user("HC1001").get("balance").getAsString());
    }

    @Test
    public void aRefusedKeyShowsTheRefusal() {
        openWallet("key-gone");
        waitUntil(() -> "Invalid login key".equals(ShadowToast.getTextOfLatestToast()));
        // No cards are added when the key is refused.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.wallet_cards)).getChildCount());
        // the balance keeps its dots
        assertEquals("...", ((TextView) main.findViewById(R.id.total_coins)).getText().toString());
    }
}
