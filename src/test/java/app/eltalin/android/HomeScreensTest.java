/*
 * Robolectric tests for the screens MainActivity reaches, each run against the inherited test
 * server and its sample members. Most tests first sign in through storeProfile so the profile is
 * stored before MainActivity starts. They then navigate by clicks or drawer items and poll with
 * waitUntil, with frame advancing the main looper in 20 ms steps so RecyclerView rows get laid
 * out. OfferActivity is driven directly with an offerInfo built by offer, whose help flag decides
 * whether the help part appears. One test pauses the Volley queue so that an image answers late,
 * after a row has been rebound to a newer item.
 */
package app.eltalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.eltalin.android.inc.LoginManager;
import app.eltalin.android.inc.RequestManager;
import app.eltalin.android.inc.adapter.EarnCoinTaskAdapter;
import app.eltalin.android.inc.adapter.OfferBoxAdapter;
import app.eltalin.android.inc.adapter.OfferListAdapter;
import app.eltalin.android.inc.model.EarnCoinTaskButton;
import app.eltalin.android.inc.UserPrefs;
import app.eltalin.android.inc.model.offerInfo;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens MainActivity opens: offer detail, free coins, video academy, team, profile, a
 * member's profile and refer.
 */
public class HomeScreensTest extends ServerTest {

    @Test
    public void offerShowsItsDetailsAndOpensItsLinks() {
        // offer(true) turns the help flag on, so the help part can be checked after the action
        // button is pressed.
        OfferActivity screen = launch(OfferActivity.class, new Intent(context, OfferActivity.class)
                .putExtra("offer", offer(true)));
        assertEquals("Install Eltalin Reader", text(screen, R.id.title));
        // The intro is set with bold markup around "50 coins", and the view shows it rendered, so
        // the plain text has no tags.
        assertEquals("Earn 50 coins in two minutes", text(screen, R.id.intro));
        assertEquals("Install the reader app and open it once.", text(screen, R.id.description));
        assertEquals("New installs only.", text(screen, R.id.rule));
        // The points field shows the offer's payout string unchanged.
        assertEquals("50 Coins", text(screen, R.id.points));
        // The thumbnail loads from its URL asynchronously, so the test waits for a drawable.
        waitUntil(() -> ((ImageView) screen.findViewById(R.id.thumbnail)).getDrawable() != null);

        screen.findViewById(R.id.btnAction).performClick();
        assertEquals("https://app.example/offers/offer-1", nextStarted(screen).getDataString());
        // The help layout is checked visible right after the action click that opened the offer
        // link.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.helpLayout).getVisibility());
        assertEquals("Coins not credited? See how to finish the offer.", text(screen, R.id.helpText));
        screen.findViewById(R.id.helpButton).performClick();
        assertEquals("https://app.example/help/offer-1", nextStarted(screen).getDataString());
    }

    @Test
    public void freeCoinsTaskActsThroughTheHostAndOfferOpensDetail() {
        MainActivity main = main();
        main.findViewById(R.id.get_free_coin_btn).performClick();
        // The free-coin button must lead to a screen with exactly 3 task rows and 2 offer rows.
        RecyclerView tasks = waitForRows(main, R.id.tasks, 3);
        RecyclerView offers = waitForRows(main, R.id.offers, 2);

        // "Redeem cash" hands "redeem" to MainActivity, which requests the invoice
        rowWith(tasks, "Redeem cash").performClick();
        // Redeeming empties the member's balance on the server, which shows that the host screen
        // handled the "redeem" action.
        waitUntil(() -> server.user("HC1001").get("balance").getAsString().equals("0.00"));

        rowWith(offers, "Rate us").performClick();
        Intent detail = nextStarted(main);
        assertEquals(OfferActivity.class.getName(), detail.getComponent().getClassName());
        // The offer travels as a Serializable extra, and the tapped "Rate us" row must be offer-2.
        assertEquals("offer-2", ((offerInfo) detail.getSerializableExtra("offer")).getOfferId());
    }

    @Test
    public void aRecycledRowShowsOnlyItsNewItem() {
        // One URL is fetched ahead of time so that it sits in the ImageLoader cache. The other can
        // only answer after the queue restarts.
        String late = "https://app.example/img/FF0000.png", cached = "https://app.example/img/00FF00.png";
        ImageLoader images = RequestManager.getInstance(context).getImageLoader();
        images.get(cached, ImageLoader.getImageListener(new ImageView(context), 0, 0));
        waitUntil(() -> images.isCached(cached, 0, 0));
        Gson gson = new Gson();
        // Gson reads these lenient single-quoted literals. The second item has no payout, so its
        // payout stays unset.
        String first = "{thumbnail:'" + late + "',title:'Old',payout:'5 Coins'}", second = "{thumbnail:'" + cached + "',title:'New'}";
        ArrayList<offerInfo> offers = new ArrayList<>(Arrays.asList(gson.fromJson(first, offerInfo.class), gson.fromJson(second, offerInfo.class)));
        // The same two items feed all three adapters, so one loop can check each kind of row.
        RecyclerView.Adapter[] adapters = {new EarnCoinTaskAdapter(new ArrayList<>(Arrays.asList(gson.fromJson(first, EarnCoinTaskButton.class),
                gson.fromJson(second, EarnCoinTaskButton.class))), null), new OfferListAdapter(context, offers), new OfferBoxAdapter(offers)};
        RecyclerView.ViewHolder[] rows = new RecyclerView.ViewHolder[3];
        Drawable[] shown = new Drawable[3];
        // With the queue stopped, binding position 0 starts a fetch of the late image that cannot
        // complete yet.
        RequestManager.getInstance(context).getRequestQueue().stop();
        for (int i = 0; i < 3; i++) {
            rows[i] = adapters[i].onCreateViewHolder(new FrameLayout(context), 0);
            adapters[i].onBindViewHolder(rows[i], 0);
            // Binding position 1 into the same holder simulates a recycled row now showing the
            // cached item.
            adapters[i].onBindViewHolder(rows[i], 1);
            // The drawable is recorded right after the second bind; it comes from the cache.
            shown[i] = ((ImageView) rows[i].itemView.findViewById(R.id.thumbnail)).getDrawable();
        }
        // the first item's image answers after the rows show the second
        ImageView probe = new ImageView(context);
        // The probe asks for the same late URL, so its drawable appearing shows that the late
        // response has been delivered.
        images.get(late, ImageLoader.getImageListener(probe, 0, 0));
        RequestManager.getInstance(context).getRequestQueue().start();
        waitUntil(() -> frame() && probe.getDrawable() != null);
        for (int i = 0; i < 3; i++) {
            // assertSame requires that the late answer for the old item did not replace the new
            // item's image.
            assertSame(shown[i], ((ImageView) rows[i].itemView.findViewById(R.id.thumbnail)).getDrawable());
            assertEquals("New", ((TextView) rows[i].itemView.findViewById(R.id.title)).getText().toString());
        }
        // The box row must clear the old "5 Coins", because the new item has no payout.
        assertEquals("", ((TextView) rows[2].itemView.findViewById(R.id.payout)).getText().toString());
    }

    @Test
    public void videoAcademyOpensTheTappedVideo() {
        MainActivity main = main();
        frame();
        main.findViewById(R.id.action_video_academy).performClick();
        ViewGroup list = waitForRows(main, R.id.list, 2);
        rowWith(list, "How quizzes and hearts work").performClick();
        Intent video = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // A video row opens its URL with a plain ACTION_VIEW intent rather than a screen of the
        // app.
        assertEquals("https://app.example/videos/quizzes", video.getDataString());
    }

    @Test
    public void teamTabsFromTheDrawer() {
        MainActivity main = main();
        drawer(main, R.id.navigation_direct_team);
        ViewGroup team = waitForRows(main, R.id.list, 1);
        // isShown also checks the ancestors, so the list must sit in the tab that is actually
        // displayed.
        assertTrue(team.isShown());
        rowWith(team, "Ravi Kumar").performClick();
        Intent chat = nextStarted(main);
        assertEquals(SupportActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("chatWithMember", chat.getStringExtra("type"));
        // Tapping a team member opens a member chat addressed by the member's username.
        assertEquals("HC1002", chat.getStringExtra("username"));

        drawer(main, R.id.navigation_my_sponsor);
        // The sponsor tab's text is matched exactly, including the trailing newline after each
        // line.
        assertEquals("Sponsor: HC1000\nSponsor bonus: 25\n", text(main, R.id.details));
        drawer(main, R.id.navigation_my_team);
        // The referral link carries the member's own username both in the path and as trackId.
        assertTrue(text(main, R.id.details).contains("Referral link: https://app.example/refer/HC1001?trackId=HC1001"));
    }

    @Test
    public void profileTabsShowTheStoredFields() {
        MainActivity main = main();
        drawer(main, R.id.action_menu_bank);
        assertTrue(text(main, R.id.details).contains("Bank: State Bank of India\nBranch: MG Road, Pune\n"
                + "Account number: 123456789012\nIFSC: SBIN0001234"));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        assertEquals("Paytm number: 9876543210\n", text(main, R.id.details));
        drawer(main, R.id.action_menu_profile);
        // Only the start is compared, so further profile lines may follow the name, username and
        // email.
        assertTrue(text(main, R.id.details).startsWith("Name: Asha Verma\nUsername: HC1001\nEmail: asha@example.com"));
    }

    @Test
    public void memberProfileShowsTheMember() {
        signIn("asha@example.com", "key-asha");
        EditProfile screen = launch(EditProfile.class, new Intent(context, EditProfile.class).putExtra("username", "HC1002"));
        // The member's profile loads from the server for the username extra, so the test waits for
        // the name to appear.
        waitUntil(() -> text(screen, R.id.name).equals("Ravi Kumar"));
        assertEquals("HC1002", text(screen, R.id.username));
    }

    @Test
    public void referCopiesTheCodeAndSharesTheLink() {
        // ReferActivity reads the stored profile, so the username has to be stored before launch.
        storeProfile();
        ReferActivity screen = launch(ReferActivity.class, new Intent(context, ReferActivity.class));
        // One click on the code copies it, shows a toast and opens a share chooser, and all three
        // are checked below.
        screen.findViewById(R.id.referralCode).performClick();
        assertEquals("HC1001", text(screen, R.id.referralCode));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("HC1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied: HC1001", ShadowToast.getTextOfLatestToast());
        assertShared(nextStarted(screen));

        // A frame passes before the toolbar share action is clicked.
        frame();
        screen.findViewById(R.id.action_share_referral_link).performClick();
        assertShared(nextStarted(screen));
    }

    @Test
    public void missingHelpAndRefusals() {
        // an offer without help, or that does not say, hides the help part
        for (Boolean help : new Boolean[]{false, null}) {
            offerInfo offer = offer(help);
            OfferActivity screen = launch(OfferActivity.class, new Intent(context, OfferActivity.class).putExtra("offer", offer));
            assertEquals(View.GONE, screen.findViewById(R.id.helpLayout).getVisibility());
        }
        signIn("asha@example.com", "key-asha");
        EditProfile member = launch(EditProfile.class, new Intent(context, EditProfile.class).putExtra("username", "HC9999"));
        waitUntil(() -> "Member not found".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown username leaves the name field empty and only shows the toast.
        assertEquals("", text(member, R.id.name));
    }

    /**
     * help is a boxed Boolean so that a missing flag (null) can be tested. Every other field is
     * filled so that each view has text to show.
     */
    private static offerInfo offer(Boolean help) {
        offerInfo offer = new offerInfo();
        offer.setOfferId("offer-1");
        offer.setTitle("Install Eltalin Reader");
        offer.setIntro("Earn <b>50 coins</b> in two minutes");
        offer.setDescription("Install the reader app and open it once.");
        offer.setRule("New installs only.");
        offer.setPayout("50 Coins");
        offer.setButtonText("Install");
        offer.setThumbnail("https://app.example/img/8E24AA.png");
        offer.setOfferUrl("https://app.example/offers/offer-1");
        offer.setHelpUrl("https://app.example/help/offer-1");
        offer.setHelpButton("Watch the guide");
        offer.setHelpText("Coins not credited? See how to finish the offer.");
        offer.setShowHelpButton(help);
        return offer;
    }

    /** Signs asha in and stores her profile as the app's key check at start does. */
    private void storeProfile() {
        signIn("asha@example.com", "key-asha");
        new LoginManager(context).validateLogin((LoginManager.LoginCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{LoginManager.LoginCallback.class}, (p, m, a) -> null));
        waitUntil(() -> !new UserPrefs(context).getUsername().isEmpty());
    }

    private MainActivity main() {
        storeProfile();
        return launch(MainActivity.class, new Intent(context, MainActivity.class));
    }

    private void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        waitUntil(() -> true);
    }

    /**
     * The wait is for an exact row count. T is inferred from the caller, so a wrong type fails
     * with a ClassCastException at the call site.
     */
    private <T extends ViewGroup> T waitForRows(MainActivity main, int list, int rows) {
        // rows of a RecyclerView show on the next layout pass, a frame later
        waitUntil(() -> frame() && main.findViewById(list) != null && ((ViewGroup) main.findViewById(list)).getChildCount() == rows);
        return main.findViewById(list);
    }

    private static boolean frame() {
        // Always returning true lets frame be chained with && in waitUntil conditions just to
        // advance the looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return true;
    }

    /**
     * Returns the first child whose title matches. When none does, it throws AssertionError with
     * the missing title instead of returning null.
     */
    private static View rowWith(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(title))
                return row;
        }
        throw new AssertionError("no row " + title);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void assertShared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT, and its text must be the
        // member's referral link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://app.example/refer/HC1001?trackId=HC1001", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
