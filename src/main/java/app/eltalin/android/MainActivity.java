/*
 * Runs the signed-in main screen, which swaps fragments into R.id.fragment_frame from the bottom
 * navigation, the side drawer, the toolbar menu and action strings sent by the fragments. onCreate
 * first sends the user to login or to the sponsor update screen when needed. Otherwise it sets up
 * the toolbar, the network receiver, the push token, the ads, the navigation listeners and the
 * fragments, and ends on the game zone tab. The balance is fetched again on create, start, resume
 * and some clicks. Each successful reply fills the ticker and coin label and goes out as a local
 * "balanceUpdate" broadcast. The first reply per instance also starts the one-time tutorial, and
 * onActivityResult passes results on to the fragments.
 */
package app.eltalin.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.eltalin.android.earn.EarnActions;
import app.eltalin.android.earn.EarnCoinTaskActions;
import app.eltalin.android.earn.OfferList;
import app.eltalin.android.earn.offers.OfferLinks;
import app.eltalin.android.gamezone.GameZoneEvents;
import app.eltalin.android.gamezone.GameZoneFragment;
import app.eltalin.android.inc.AppUtils;
import app.eltalin.android.inc.LoginManager;
import app.eltalin.android.inc.NetworkStateChecker;
import app.eltalin.android.inc.RequestManager;
import app.eltalin.android.inc.UserPrefs;
import app.eltalin.android.inc.WelcomePrefs;
import app.eltalin.android.inc.store.ActiveZoneStore;
import app.eltalin.android.navigation.NavigationEvents;
import app.eltalin.android.navigation.ScreenActions;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.applovin.sdk.AppLovinSdk;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.robinhood.ticker.TickerView;
import com.robinhood.ticker.TickerUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the listener for its fragments, which call back through onScreenAction, onOfferSelected
 * and the other interface methods rather than switching screens themselves.
 */
public class MainActivity extends AppCompatActivity implements ScreenActions.ScreenActionListener,
        OfferList.OfferLinkListener, EarnActions.ActionListener, GameZoneFragment.GameZoneListener,
        GameZoneEvents.GameZoneEventListener{



    ////////////////////////////////////////////////////////////
    //////////////////////////--Globals --/////////////////////////
    ///////////////////////////////////////////////////////////
    //global variable throughout this activity

    private boolean tutorialShown;
    private DrawerLayout drawerLayout;

    /*
     * Walled Fragment are declared here as Wallet Fragment page is
     * called in multiple functions,
     * helping to access without re-initialization
     * */
    WalletFragment walletFragment;
    TeamFragment teamFragment;
    GameZoneFragment gameZoneFragment;
    VideoAcademyFragment videoAcademyFragment;
    /**
     * Each fragment below is built once in onCreate and kept, so every later showFragment call
     * puts the same instance back into the frame.
     */
    EarnCoinTaskActions freeCoinsFragment;

    /*
     *  Un-categorized Global Variables
     * */
    private BottomNavigationView bottomNavigation;
    private Toolbar toolbar;
    LinearLayout freeCoinsButton;
    LinearLayout totalCoinsButton;
    private NavigationView navigationView;
    private TextView coinsView;
    private TickerView balanceView;

    //to manage fragments
    FragmentManager fragmentManager;
    /**
     * Holds the most recent transaction and is replaced on each showFragmentWithBackStack call.
     */
    FragmentTransaction fragmentTransaction;

    //private variables
    private LoginManager session;
    private UserPrefs userInfo;
    private FirebaseAnalytics analytics;
    private final String logTag = "MainActivityLog";
    private InterstitialAd interstitialAd;
    /**
     * Keeps both the stored sponsor value read before redirecting and the flag that records
     * whether the tutorial has been shown.
     */
    private WelcomePrefs sponsorStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Resets on each new activity instance, so the tutorial check runs once per instance, on
        // the first balance reply.
        tutorialShown = false;
        sponsorStore = new WelcomePrefs(this);

        AppLovinSdk.initializeSdk(this);

        session = new LoginManager(this);
        analytics = FirebaseAnalytics.getInstance(this);

        userInfo = new UserPrefs(this);

        // A login session is required for this screen; without one the user is sent to
        // LoginActivity, and nothing else is set up.
        if (!session.isLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // Example: if the profile's sponsor is empty but the welcome store still holds one,
        // UpdateSponsor opens in place of this screen and onCreate stops here.
        if (TextUtils.isEmpty(userInfo.getSponsor()) &&
                !TextUtils.isEmpty(sponsorStore.getSponsor())) {

            startActivity(new Intent(this, UpdateSponsor.class));
            finish();
            return;
        }

        // The same key is passed to every fragment factory below and read again by each server
        // request.
        String loginKey = session.getLoginKey();

        //---------Setup Toolbar--------//
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar() is non-null here because setSupportActionBar was just called; the
        // menu icon acts as home, and onOptionsItemSelected opens the drawer for
        // android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);

        // Registered here and unregistered in onDestroy, which skips it when a redirect above
        // returned first: unregistering a receiver that was never registered throws.
        networkReceiver = new NetworkStateChecker();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerPushToken();

        // MobileAds is initialised before the InterstitialAd is built, and the first load starts
        // at once so a later showInterstitial call can find an ad ready.
        MobileAds.initialize(this, getString(R.string.admob_app_id));
            //------Setup InterstitialAd Banner-----//
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.wallet_interstitial));
        loadInterstitial();

        //----------setup Navigation Drawer-------//
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // navigationListener and bottomNavigationListener are field initialisers, which run when
        // the object is constructed, so both exist before onCreate uses them.
        navigationView.setNavigationItemSelectedListener(navigationListener);

        bottomNavigation = findViewById(R.id.main_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(bottomNavigationListener);

        //initialize fragment instances
        teamFragment = TeamFragment.newInstance(loginKey);
        walletFragment = WalletFragment.newInstance(loginKey);
        // Built here because the drawer handler calls profileFragment.selectTab after switching to
        // the profile tab.
        profileFragment = ProfileFragment.newInstance(loginKey);

        /*
         * ------------------Wallet Menu------------------
         * */
        freeCoinsButton = findViewById(R.id.get_free_coin_btn);
        totalCoinsButton = findViewById(R.id.total_coins_btn);
        freeCoinsButton.setOnClickListener(view -> onFreeCoinsClick(view));
        totalCoinsButton.setOnClickListener(view -> onTotalCoinsClick(view));

        balanceView = findViewById(R.id.WalletTotalBalance);
        coinsView = findViewById(R.id.total_coins);
        balanceView.setCharacterLists(TickerUtils.provideNumberList());
        // onStart and onResume also call refreshBalance, so a fresh launch sends three balance
        // requests in a row.
        refreshBalance();

        /*------onBalance Click Listeners----------*/
        balanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the drawer item and selects the bottom tab; the bottom listener then runs
                // showWallet, so both menus point at the wallet.
                navigationView.setCheckedItem(R.id.navigation_wallet);
                bottomNavigation.setSelectedItemId(R.id.navigation_wallet);

                refreshBalance();
                showInterstitial();
            }
        });

        /*
         * Set up Bottom navigation Section
         * */
        gameZoneFragment = GameZoneFragment.newInstance(loginKey);
        videoAcademyFragment = VideoAcademyFragment.newInstance(loginKey);
        freeCoinsFragment = EarnCoinTaskActions.newInstance(loginKey);
        // Selecting the tab runs showGameZone, which shows the fragment without a back-stack
        // entry, so the first screen has nothing under it.
        bottomNavigation.setSelectedItemId(R.id.navigation_gamezone);

        //welcome text
        TextView welcomeText= findViewById(R.id.welcomeText);
        welcomeText.setText(getResources().getString(R.string.welcome)+" "+userInfo.getName());

    }

    private void onFreeCoinsClick(View view) {
        showFragment(freeCoinsFragment);
    }

    private void onTotalCoinsClick(View view) {
        // Goes to the game zone's first tab through onScreenAction("premiumTask"), then reloads
        // the balance and tries to show an interstitial.
        showPremiumAds();
        refreshBalance();
        showInterstitial();
    }

    void showInterstitial(){
        // If no ad is loaded yet, this call shows nothing and only starts a load, so a later call
        // may show one.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            loadInterstitial();
        }
    }

    void loadInterstitial(){
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void registerPushToken() {

        try {
            // The listener is tied to this activity, so the Tasks API removes it when the activity
            // stops; the catch only covers exceptions thrown while asking for the id, not a failed
            // task.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(MainActivity.this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    AppUtils.saveToken(getApplicationContext(), instanceIdResult.getToken());
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Besides the toolbar actions, these inflated menu items are the views that showTutorial
        // looks up on the toolbar.
        getMenuInflater().inflate(R.menu.main_activity_top_navigation, menu);
        return true;
    }

    void openVideoAcademy(){
        showFragment(videoAcademyFragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home returns true after opening the drawer; the other handled items fall through to
        // super, which decides the return value.
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(Gravity.START);
                return true;

            case R.id.action_video_academy:
                openVideoAcademy();
                break;

            case R.id.action_support:
                openSupport();
                break;

            case R.id.action_share_referral_link:
                Intent intent = new Intent(getApplicationContext(), ReferActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openSupport() {
        Intent intent = new Intent(this, SupportActivity.class);
        startActivity(intent);
    }

    /////////////////////////////////////////////////////////////
    /////////////////------Fragment Section------///////////////
    ////////////////////////////////////////////////////////////
    private ProfileFragment profileFragment;
    private NetworkStateChecker networkReceiver;
    /**
     * Kept so showActiveZonePopup can skip a second dialog while one is showing, and so onDestroy
     * can dismiss it.
     */
    private AlertDialog popupAlert;

    /*
     * Handles Bottom Navigation Menu when item is selected
     * */
    private boolean onBottomNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navigation_wallet:
                showWallet();
                return true;

            case R.id.navigation_gamezone:
                showGameZone();
                return true;

            case R.id.navigation_profile:
                showProfile();
                return true;
        }
        return false;
    }
    BottomNavigationView.OnNavigationItemSelectedListener bottomNavigationListener =
            menuItem -> onBottomNavigationItemSelected(menuItem);

    void showWallet() {
        showFragment(walletFragment);
    }

    //show any fragment
    void showFragment(Fragment fragment){
        showFragmentWithBackStack(fragment, true);
    }

    //show full screen fragment
    void showFullScreenFragment(Fragment fragment){
        showFragmentWithBackStack(fragment, false);
    }

    /**
     * Replaces whatever is in fragment_frame. With backStack true, Back undoes the replace: for
     * example, game zone (no entry), then wallet (entry added), then Back shows the game zone
     * again. Callers pass literal true or false, so the Boolean is never null when it is unboxed.
     */
    void showFragmentWithBackStack(Fragment fragment, Boolean backStack){
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        if(backStack)
            fragmentTransaction.addToBackStack(null);

        fragmentTransaction.replace(R.id.fragment_frame, fragment);
        // commit() schedules the change rather than running it at once, so a selectTab call made
        // right after showFragment acts before the new fragment is attached.
        fragmentTransaction.commit();
    }

    private void showTeam() {
        showFragment(teamFragment);
    }

    private void showGameZone() {
        showFullScreenFragment(gameZoneFragment);
    }

    private void showProfile() {
        showFragment(profileFragment);
    }

    @Override
    public void finish(){
        super.finish();
        overridePendingTransition(R.transition.zoom_enter, R.transition.zoom_exit);
    }

    /**
     * The response body is not read: any success shows the same toast, and an error shows the
     * no-connection one.
     */
    public void requestInvoice() {
        //request invoice creation
        Toast.makeText(this, getString(R.string.prompt_processing), Toast.LENGTH_SHORT).show();

        String url = "https://app.example/cron/invoice.php?__nonce=YOUR_API_NONCE"
                + "&loginKey=" + session.getLoginKey();

        // Sent as GET with the login key in the query; the reply text is handed to
        // showCheckNotification, which does not use it.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showCheckNotification(response);
            }

            public void showCheckNotification(String response) {
                Toast.makeText(MainActivity.this.getApplicationContext(),"Check your Notification!",
                        Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("BALANCE_L", "error", error);
                Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection),
                        Toast.LENGTH_SHORT).show();
            }
        });

        // Goes through the shared RequestManager queue, the same one that refreshBalance uses.
        RequestManager.getInstance(getApplicationContext()).
                addToRequestQueue(stringRequest);
    }

    @Override
    public void onScreenAction(String action) {
        switch (action){
            case "redeem":
                requestInvoice();
                break;


            case "gamezone":
                bottomNavigation.setSelectedItemId(R.id.navigation_gamezone);
                break;

            case "activeZone":
            case "premiumTask":
                bottomNavigation.setSelectedItemId(R.id.navigation_gamezone);
                // The tab switch goes to the kept gameZoneFragment instance right after the bottom
                // tab change schedules its transaction.
                gameZoneFragment.selectTab(0);
                break;

            case "quiz":
                bottomNavigation.setSelectedItemId(R.id.navigation_gamezone);
                gameZoneFragment.selectTab(1);
                break;

            case "earn_coin":
                showFragment(freeCoinsFragment);
                break;
        }
    }

    @Override
    public void onOfferSelected(OfferLinks.OfferLinkItem offerLink) {
        // The offer URL is opened with ACTION_VIEW, leaving the choice of app to the system.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(offerLink.url));
        startActivity(intent);
    }

    @Override
    public void onNavigationEvent(NavigationEvents.NavigationEventListener listener) {

    }


    /**
     * Shows "..." until a reply with status 200 comes in; any other status, parse failure or
     * network error leaves the placeholders in place.
     */
    public void refreshBalance() {

        balanceView.setText("...");
        coinsView.setText("...");

        String url = "https://app.example/ajax/user.php?__nonce=YOUR_API_NONCE"
                + "&loginKey=" + session.getLoginKey();

        // field=balance is handed to the request through the overridden getParams() below.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("field", "balance");

        final StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    public void handleResponse(String response) {
                        // Runs on every reply before parsing, even one without status 200, and
                        // showTutorial sets the flag, so only the first reply of this instance
                        // gets here.
                        if(!tutorialShown)
                            showTutorial();

                        try {
                            JSONObject responseData = new JSONObject(response);
                            if (responseData.getInt("status") == 200) {
                                JSONObject newData = responseData.getJSONObject("data");
                                // Example:
                                // {"status":200,"data":{"balance":"12.50","coins":1500,"lifes":3}}
                                // sets the ticker to "12.50" and the label to "1,500" in a locale
                                // that groups thousands.
                                balanceView.setText(newData.getString("balance"));
                                coinsView.setText(NumberFormat.getInstance().format(newData.getInt("coins")));
                                // VectorDrawableCompat inflates the vector icon on API levels
                                // without native vector support, using the current theme.
                                Drawable coinImg = VectorDrawableCompat.create(getResources(), R.drawable.ic_coins, getTheme());
                                coinsView.setCompoundDrawablesRelativeWithIntrinsicBounds(coinImg, null, null, null);

                                // Sent in-process so other components can follow the counts;
                                // getString turns the numbers into text, giving "1500" and "3" for
                                // the example above.
                                Intent intent = new Intent("balanceUpdate");
                                intent.putExtra("coins",newData.getString("coins"));
                                intent.putExtra("hearts",newData.getString("lifes"));
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, bugHandler) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads the balance and checks whether the active zone popup is due.
        refreshBalance();
        showActiveZonePopup();
    }

    //report to crashlytices
    Response.ErrorListener bugHandler = error -> Crashlytics.logException(error);

    @Override
    public void onDestroy(){
        if (networkReceiver != null)
            unregisterReceiver(networkReceiver);
        // Dismissing the dialog before the activity goes away keeps its window from outliving the
        // activity.
        if (popupAlert != null)
            popupAlert.dismiss();
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
        // After a full stop, onStart has already refreshed, so that return sends two requests; a
        // return from pause alone sends one.
        refreshBalance();
    }

    NavigationView.OnNavigationItemSelectedListener navigationListener = new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            // The tapped item is checked and the drawer closed before routing. Items that have a
            // bottom tab select it, so the bottom bar stays in step with the drawer.
            menuItem.setChecked(true);
            drawerLayout.closeDrawers();

            switch (menuItem.getItemId()) {
                case R.id.navigation_wallet:
                    bottomNavigation.setSelectedItemId(R.id.navigation_wallet);
                    break;

                case R.id.navigation_premium_ads:
                    showPremiumAds();
                    break;

                case R.id.action_menu_profile:
                    bottomNavigation.setSelectedItemId(R.id.navigation_profile);
                    // Profile drawer items first switch to the profile tab, then pick a sub-tab:
                    // 0, 1 or 2 according to the item.
                    profileFragment.selectTab(0);
                    break;

                case R.id.action_menu_paytm:
                    bottomNavigation.setSelectedItemId(R.id.navigation_profile);
                    profileFragment.selectTab(1);
                    break;

                case R.id.action_menu_bank:
                    bottomNavigation.setSelectedItemId(R.id.navigation_profile);
                    profileFragment.selectTab(2);

                    break;

                case R.id.navigation_my_team:
                    showTeam();
                    teamFragment.selectTab(0);
                    break;

                case R.id.navigation_direct_team:
                    showTeam();
                    teamFragment.selectTab(1);
                    break;

                case R.id.navigation_my_sponsor:
                    showTeam();
                    teamFragment.selectTab(2);
                    break;

                case R.id.action_menu_refer_and_earn:
                    // Cleared again because the item opens a separate activity rather than a
                    // screen here.
                    menuItem.setChecked(false);
                    Intent intent = new Intent(getApplicationContext(), ReferActivity.class);
                    startActivity(intent);
                    break;

                case R.id.navigation_support:
                    openSupport();
                    break;

                case R.id.navigation_quiz:
                    // Quiz and free coins go through onScreenAction so the drawer and fragments
                    // share one path.
                    onScreenAction("quiz");
                    break;

                case R.id.navigation_free_coins:
                    onScreenAction("earn_coin");
                    break;

                //nothing to do on default
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Shares the "premiumTask" route, which shows the game zone's first tab.
     */
    void showPremiumAds() {
        onScreenAction("premiumTask");
    }

    /**
     * Shown only while the stored timestamp is 0; nothing here writes it, so the popup returns on
     * every onStart until something else does, unless the last one is still showing.
     */
    public void showActiveZonePopup(){
        // A new store is created on each call, so the timestamp is read fresh every time.
        ActiveZoneStore activeZoneStore = new ActiveZoneStore(this);
        if(activeZoneStore.getTimestamp() == 0 && (popupAlert == null || !popupAlert.isShowing())) {
            AlertDialog.Builder popupBuilder = new AlertDialog.Builder(this);
            //set title for alert dialog
            popupBuilder.setTitle(getString(R.string.title_active_zone));

            popupBuilder.setMessage(getString(R.string.prompt_dialog_active_zone));
            //Handling where Ok is clicked
            popupBuilder.setPositiveButton("Ok", (dialogInterface, i) -> onActiveZoneConfirmed(dialogInterface, i));

            // The window animation is set after create() makes the window and before show(), so it
            // applies to this dialog's entrance.
            popupAlert = popupBuilder.create();

            //set dialog animation
            popupAlert.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;

            popupAlert.show();
        }
    }

    /**
     * Logs the click to Firebase Analytics with the username, then opens the game zone's first
     * tab, then closes the dialog.
     */
    private void onActiveZoneConfirmed(DialogInterface dialogInterface, int i) {
        //log event to firebase
        Bundle logBundle = new Bundle();
        logBundle.putString("user", userInfo.getUsername());
        logBundle.putString("campaign", "active_zone_popup_click");
        analytics.logEvent("share_image", logBundle);

        showPremiumAds();

        dialogInterface.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //passing it through fragments
        switch (requestCode) {
            case GameZoneFragment.REQUEST_GAME:
                gameZoneFragment.onActivityResult(requestCode, resultCode, data);
                break;

                //for videoAcademyFragment
            case 100:
                videoAcademyFragment.onActivityResult(requestCode, resultCode, data);
                break;

            default:
                break;
        }
    }

    public void showTutorial(){
        // Set before the stored check, so later balance replies skip this method even when the
        // tutorial was already completed earlier.
        tutorialShown = true;
        if (sponsorStore.isMainActivityShown())
            return;

        String title = null;
        String description = null;
        ArrayList<TapTarget> tutorialQueue = new ArrayList<>();

        // Builds up to six targets in a fixed order: the balance, the free coins button, three
        // toolbar actions and the game zone tab. Each case overwrites title and description.
        for (int i = 0; i < 6; i++) {
            View tut = null;

            switch (i) {
                case 0:
                    tut = balanceView;
                    title = "Your Income";
                    description = "Your Available Income will be shown here. You can click to refresh.";
                    break;

                case 1:
                    tut = freeCoinsButton;
                    title = getResources().getString(R.string.heading_earn_free_coins);
                    description = getResources().getString(R.string.earn_coin_description);
                    break;

                case 2:
                    tut = toolbar.findViewById(R.id.action_video_academy);
                    title = getString(R.string.title_video_academy);
                    description = getString(R.string.video_academy_description);
                    break;

                case 3:
                    tut = toolbar.findViewById(R.id.action_share_referral_link);
                    title = getString(R.string.slide_5_title);
                    description = getString(R.string.slide_5_desc);
                    break;

                case 4:
                    tut = toolbar.findViewById(R.id.action_support);
                    title = "Need Help?";
                    description = "Click Here and ask your question to your uplines.";
                    break;

                case 5:
                    tut = bottomNavigation.findViewById(R.id.navigation_gamezone);
                    title = "Play Games & Earn Money";
                    description = "Play Daily Games & Earn Paytm Cash";
                    break;
            }
            try {
                // A target that fails to build is skipped, so the sequence goes on with fewer
                // steps.
                TapTarget tutorialTarget = TapTarget.forView(tut,title,description);
                tutorialTarget.outerCircleColor(R.color.colorAccent)
                        .drawShadow(true)
                        .textColor(R.color.colorWhite);

                tutorialQueue.add(tutorialTarget);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // continueOnCancel(true) moves on to the next target when one is cancelled instead of
        // ending the sequence, and considerOuterCircleCanceled(true) makes a tap on the outer
        // circle count as a cancel.
        TapTargetSequence sequence = new TapTargetSequence(this);
        sequence.targets(tutorialQueue);
        sequence.listener(new TapTargetSequence.Listener() {
            @Override
            public void onSequenceStep(TapTarget target, boolean clicked) {

            }

            @Override
            public void onSequenceCanceled(TapTarget target) {
                //mark as shown to prevent re-initializing
                sponsorStore.setMainActivityShown(true);
            }

            @Override
            public void onSequenceFinish() {
                // The stored flag stops the tutorial on later launches, and the game zone fragment
                // is told that the main tutorial is over.
                sponsorStore.setMainActivityShown(true);
                gameZoneFragment.onTutorialFinished();
            }
        })
                .considerOuterCircleCanceled(true)
                .continueOnCancel(true)
                .start();
    }
}
