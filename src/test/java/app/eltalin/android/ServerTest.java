/*
 * Base class for the server-backed Robolectric tests. It prepares each test and, after it, stops
 * the app's request queue and clears its singleton so nothing carries over into the next test.
 * Subclasses then sign in through LoginManager, launch activities with setup and wait on the main
 * looper through the helpers here.
 */
package app.eltalin.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import app.eltalin.android.inc.LoginManager;
import app.eltalin.android.inc.RequestManager;
import app.eltalin.server.ReplacementServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against a fresh replacement server on 127.0.0.1, pointed at by the eltalin.server
 * setting, and drops the app's request queue afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected ReplacementServer server;
    protected Context context;

    @Before
    public void startServer() {
        server = ReplacementServer.start(0);
        System.setProperty("eltalin.server", server.url());
        context = RuntimeEnvironment.getApplication();
        // a device has an id; Robolectric's has none until one is set
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    @After
    public void stopServer() throws Exception {
        // RequestManager keeps its instance in a static field. Stopping that queue and clearing
        // the field means no answer meant for one test is delivered in the next, and the next
        // getInstance builds a new one.
        Field field = RequestManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        RequestManager manager = (RequestManager) field.get(null);
        if (manager != null)
            manager.getRequestQueue().stop();
        field.set(null, null);
        System.clearProperty("eltalin.server");
        server.stop();
    }

    /** Stores a login as a successful sign-in would. */
    protected void signIn(String email, String key) {
        new LoginManager(context).login(email, key);
    }

    /** Runs the main looper, where Volley delivers answers, until the condition holds (5 s at most). */
    protected void waitUntil(BooleanSupplier condition) {
        // The 5 s limit is wall-clock time, since the answers come from Volley's threads and a
        // real socket, not from the looper's clock.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // idle runs only tasks already due and does not move the clock, so timers and delays
            // never fire while waiting here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in 5 s");
            try {
                // The short sleep gives the network threads real time to deliver before the looper
                // is run again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected Intent nextStarted(Activity activity) {
        // Peeking leaves the intent queued. getNextStartedActivity then removes it, so a later
        // call sees the one after it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible, so its first
        // requests are already queued on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
