/*
 * Runs the balance-credited screen with the choreographer paused, so confetti frames advance only
 * when the test moves the main looper's clock. It checks the two confetti views: the explosion's
 * pieces all start at the container's centre, and after sixty stepped frames the rain has pieces
 * starting past 60% of the width. A tap is then sent through the window onto the wallet button,
 * which must start the splash screen and finish the activity. Reflection reads the library's
 * private confetti list and float fields.
 */
package app.eltalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.github.jinatonic.confetti.ConfettiView;
import com.github.jinatonic.confetti.confetto.Confetto;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowUiAutomation;

public class TaskBalanceCreditedTest extends ServerTest {

    @Test
    public void confettiFillsTheLaidOutScreenThenATapOnTheWalletOpensSplash() throws Exception {
        // the raining confetti never ends: frames run only when the test moves the clock
        ShadowChoreographer.setPaused(true);
        // the animation clock keeps the last time an earlier test read; reading it now starts it from this test's clock
        AnimationUtils.currentAnimationTimeMillis();
        TaskBalanceCredited activity = launch(TaskBalanceCredited.class, new Intent());
        ViewGroup container = activity.findViewById(R.id.container);
        // Twenty milliseconds of looper time lets the pending layout and first frame run, so the
        // container has a size and the confetti exist before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        List<ConfettiView> views = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i) instanceof ConfettiView)
                views.add((ConfettiView) container.getChildAt(i));
        // The checks depend on child order: index 0 is taken as the explosion and index 1 as the
        // rain.
        assertEquals(2, views.size());
        // the explosion starts at the centre of the laid-out screen
        List<Confetto> explosion = confetti(views.get(0));
        assertFalse(explosion.isEmpty());
        for (Confetto confetto : explosion) {
            // The delta of 1 allows for rounding, so a 480 px wide container needs every initialX
            // between 239 and 241.
            assertEquals(container.getWidth() / 2f, value(confetto, "initialX"), 1);
            assertEquals(container.getHeight() / 2f, value(confetto, "initialY"), 1);
        }
        // the rain falls across the whole width; a paused clock gives one frame for each move
        for (int frame = 0; frame < 60; frame++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        // Sixty 16 ms steps advance the clock by 960 ms, which is time for rain to spread across
        // the width.
        float right = 0;
        for (Confetto confetto : confetti(views.get(1)))
            right = Math.max(right, value(confetto, "initialX"));
        // With a 480 px container, at least one piece must start beyond 288 px, so rain that
        // covers only the left side fails.
        assertTrue(right > container.getWidth() * 0.6f);

        // a finger's tap goes through the window, as on a device
        View wallet = activity.findViewById(R.id.walletBtn);
        int[] at = new int[2];
        wallet.getLocationOnScreen(at);
        // Screen coordinates of the button's centre, because injected events are dispatched in
        // window coordinates and not relative to the view.
        float x = at[0] + wallet.getWidth() / 2f, y = at[1] + wallet.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event shares the down time and comes 50 ms later, far below the long-press
        // timeout, so it is a plain tap.
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(SplashScreen.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static List<Confetto> confetti(ConfettiView view) throws Exception {
        Field field = ConfettiView.class.getDeclaredField("confetti");
        field.setAccessible(true);
        return new ArrayList<>((List<Confetto>) field.get(view));
    }

    /**
     * Reads a private numeric field by name. A wrong name throws NoSuchFieldException, and a field
     * type that cannot widen to float throws IllegalArgumentException.
     */
    private static float value(Confetto confetto, String name) throws Exception {
        Field field = Confetto.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getFloat(confetto);
    }
}
