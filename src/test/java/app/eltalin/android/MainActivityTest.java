/*
 * Robolectric tests of MainActivity, with HC1001 signed in before each test. launchMain records
 * whether the tutorial was already seen and runs the activity through create, start and resume. It
 * keeps the ActivityController in a field so tests can later pause and resume the activity. shown
 * idles the main looper before reading fragment_frame, so transactions caused by taps, drawer
 * items and screen actions have completed. The tests cover balance refreshes sent as broadcasts,
 * which screen each menu item and action shows, the active-zone popup, the six-step tutorial, the
 * redirect to login without a session and the stored push token.
 */
package app.eltalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.eltalin.android.earn.EarnCoinTaskActions;
import app.eltalin.android.gamezone.GameZoneFragment;
import app.eltalin.android.inc.RequestManager;
import app.eltalin.android.inc.WelcomePrefs;

import com.android.volley.RequestQueue;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.robinhood.ticker.TickerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends ServerTest {

    /**
     * Set by launchMain and by the no-login test, and used for later lifecycle steps on the same
     * activity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void signInAsha() {
        signIn("asha@example.com", "key-asha");
    }

    private MainActivity launchMain(boolean tutorialDone) {
        // false makes the activity run its tutorial, and true skips it.
        new WelcomePrefs(context).setMainActivityShown(tutorialDone);
        controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        return controller.get();
    }

    private Object shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    private String coins(MainActivity main) {
        // The coin total is shown with a thousands separator, e.g. 1500 as "1,500".
        return ((TextView) main.findViewById(R.id.total_coins)).getText().toString();
    }

    private String started(MainActivity main) {
        return nextStarted(main).getComponent().getClassName();
    }

    private void tap(View view) {
        // Idling after the click lets the fragment transaction or dialog dismissal it caused
        // finish.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void balanceAndCoinsShownAndRefreshed() {
        List<Intent> updates = new ArrayList<>();
        // The receiver is registered before launch so that it catches every "balanceUpdate"
        // broadcast, including those sent during startup.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter("balanceUpdate"));
        MainActivity main = launchMain(true);
        TickerView balance = main.findViewById(R.id.WalletTotalBalance);
        // created, started and resumed: three refreshes
        waitUntil(() -> updates.size() == 3);
        assertEquals("125.50", balance.getText());
        assertEquals("1,500", coins(main));
        // The broadcast carries the raw count "1500", while the view shows "1,500".
        assertEquals("1500", updates.get(2).getStringExtra("coins"));
        assertEquals("2", updates.get(2).getStringExtra("hearts"));

        server.user("HC1001").addProperty("coins", 12345);
        // Tapping the balance refreshes it from the server and also switches the screen to the
        // wallet tab, as checked below.
        tap(balance);
        waitUntil(() -> updates.size() == 4);
        assertEquals("12,345", coins(main));
        BottomNavigationView bottom = main.findViewById(R.id.main_navigation);
        assertEquals(R.id.navigation_wallet, bottom.getSelectedItemId());
        assertTrue(shown(main) instanceof WalletFragment);

        server.user("HC1001").addProperty("balance", "130.00");
        // Start and resume each refresh once more, so four updates become six.
        controller.pause().stop().start().resume();
        waitUntil(() -> updates.size() == 6);
        assertEquals("130.00", balance.getText());
    }

    @Test
    public void menusAndScreenActionsShowTheirScreens() {
        MainActivity main = launchMain(true);
        assertTrue(shown(main) instanceof GameZoneFragment);
        View bottom = main.findViewById(R.id.main_navigation);
        tap(bottom.findViewById(R.id.navigation_wallet));
        assertTrue(shown(main) instanceof WalletFragment);
        tap(bottom.findViewById(R.id.navigation_profile));
        assertTrue(shown(main) instanceof ProfileFragment);
        tap(bottom.findViewById(R.id.navigation_gamezone));
        assertTrue(shown(main) instanceof GameZoneFragment);

        // drawer items, ordered so that each shows another screen than the one before
        NavigationView drawer = main.findViewById(R.id.nav_view);
        int[] items = {R.id.navigation_wallet, R.id.navigation_premium_ads, R.id.navigation_free_coins,
                R.id.navigation_quiz, R.id.action_menu_profile, R.id.navigation_my_team, R.id.action_menu_paytm,
                R.id.navigation_direct_team, R.id.action_menu_bank, R.id.navigation_my_sponsor};
        Class<?>[] screens = {WalletFragment.class, GameZoneFragment.class, EarnCoinTaskActions.class,
                GameZoneFragment.class, ProfileFragment.class, TeamFragment.class, ProfileFragment.class,
                TeamFragment.class, ProfileFragment.class, TeamFragment.class};
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            // Each drawer item is checked against the class at the same index in screens.
            assertEquals(screens[i], shown(main).getClass());
        }
        drawer.getMenu().performIdentifierAction(R.id.action_menu_refer_and_earn, 0);
        // Refer and support open activities rather than fragments.
        assertEquals(ReferActivity.class.getName(), started(main));
        drawer.getMenu().performIdentifierAction(R.id.navigation_support, 0);
        assertEquals(SupportActivity.class.getName(), started(main));

        // toolbar: the home button opens the drawer, then the menu items
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        assertFalse(drawerLayout.isDrawerVisible(GravityCompat.START));
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        // The toolbar's ImageButton child is the home button that opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the drawer slides while frames are drawn
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        assertTrue(drawerLayout.isDrawerVisible(GravityCompat.START));
        // With the drawer open, its header actions can be clicked by id.
        tap(main.findViewById(R.id.action_video_academy));
        assertTrue(shown(main) instanceof VideoAcademyFragment);
        tap(main.findViewById(R.id.action_support));
        assertEquals(SupportActivity.class.getName(), started(main));
        tap(main.findViewById(R.id.action_share_referral_link));
        assertEquals(ReferActivity.class.getName(), started(main));

        String[] actions = {"gamezone", "earn_coin", "activeZone", "earn_coin", "premiumTask", "earn_coin", "quiz"};
        for (String action : actions) {
            main.onScreenAction(action);
            // "earn_coin" alternates with the other actions so that every call changes the screen.
            // Only "earn_coin" shows EarnCoinTaskActions, and the rest show the game zone.
            assertEquals(action.equals("earn_coin") ? EarnCoinTaskActions.class : GameZoneFragment.class, shown(main).getClass());
        }
        tap(main.findViewById(R.id.get_free_coin_btn));
        assertTrue(shown(main) instanceof EarnCoinTaskActions);
    }

    @Test
    public void activeZonePopupOkLogsAndOpensGameZone() {
        MainActivity main = launchMain(true);
        // No timestamp is stored yet, so the popup appears at launch.
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        tap(popup.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(popup.isShowing());
        // Pressing Ok logs the popup click as an analytics campaign.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("campaign=active_zone_popup_click"));

        // on return to the app it asks again, and Ok leads back to the game zone
        tap(main.findViewById(R.id.main_navigation).findViewById(R.id.navigation_wallet));
        controller.pause().stop().start().resume();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // Resuming builds a new dialog rather than reshowing the old one.
        assertNotSame(popup, again);
        tap(again.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(shown(main) instanceof GameZoneFragment);

        // once the store holds a time it is not shown
        context.getSharedPreferences("activeZone", Context.MODE_PRIVATE).edit().putLong("timestamp", 1).commit();
        controller.pause().stop().start().resume();
        // Any nonzero time differs from the default 0, so no dialog is created and the latest
        // dialog stays the previous one.
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void tutorialStepsThroughOnceAndTellsTheGameZone() {
        // the balance answers after the first frame, as it would on a device
        RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();
        // Stopping the queue holds the balance request, so the stub can be installed before the
        // tutorial starts.
        queue.stop();
        MainActivity main = launchMain(false);
        boolean[] told = {false};
        // gameZoneFragment is swapped for a stub that only records the tutorial-finished call.
        main.gameZoneFragment = new GameZoneFragment() {
            @Override
            public void onTutorialFinished() {
                told[0] = true;
            }
        };
        queue.start();
        waitUntil(() -> tapTarget(main) != null);
        int steps = 0;
        // Each step is clicked until no tap target remains. The one-second idles let each target
        // animate in and out.
        for (TapTargetView step; (step = tapTarget(main)) != null; ) {
            steps++;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            step.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(6, steps);
        assertTrue(told[0]);
        // The finished tutorial is recorded, so the next launch skips it.
        assertTrue(new WelcomePrefs(context).isMainActivityShown());

        MainActivity second = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Coins replacing "..." show that the balance answered, after which a tutorial would have
        // started.
        waitUntil(() -> !coins(second).equals("..."));
        assertEquals(null, tapTarget(second));
    }

    private TapTargetView tapTarget(MainActivity main) {
        // Only the decor view's direct children are searched, because that is where a tap target
        // shows up.
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof TapTargetView)
                return (TapTargetView) decor.getChildAt(i);
        return null;
    }

    @Test
    public void withoutLoginOnlyLoginOpens() {
        // Clearing this preference file removes the stored session.
        context.getSharedPreferences("LOGIN_PREFERENCES", Context.MODE_PRIVATE).edit().clear().commit();
        new WelcomePrefs(context).setSponsor("HC1003");
        // Only create is run, since the activity redirects to login during creation.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent()).create();
        assertEquals(LoginActivity.class.getName(), started(controller.get()));
        // Exactly one activity is started, so nothing else opens besides the login screen.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.destroy();
    }

    @Test
    public void pushTokenIsStoredAtStart() {
        launchMain(true);
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // The token is written asynchronously under "token" in the "fcm" preferences.
        waitUntil(() -> token.equals(context.getSharedPreferences("fcm", Context.MODE_PRIVATE).getString("token", null)));
    }
}
