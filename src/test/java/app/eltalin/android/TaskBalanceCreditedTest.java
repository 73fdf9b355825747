package app.eltalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.github.jinatonic.confetti.ConfettiView;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

public class TaskBalanceCreditedTest extends ServerTest {

    @Test
    public void confettiThenWalletButtonOpensSplash() {
        // the raining confetti never ends: frames run only when the test moves the clock
        ShadowChoreographer.setPaused(true);
        TaskBalanceCredited activity = launch(TaskBalanceCredited.class, new Intent());
        ViewGroup container = activity.findViewById(R.id.container);
        boolean confetti = false;
        for (int i = 0; i < container.getChildCount(); i++)
            confetti |= container.getChildAt(i) instanceof ConfettiView;
        assertTrue(confetti);

        activity.findViewById(R.id.walletBtn).performClick();
        assertEquals(SplashScreen.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
