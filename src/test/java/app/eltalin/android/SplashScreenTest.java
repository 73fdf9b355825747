package app.eltalin.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class SplashScreenTest extends ServerTest {

    @Test
    public void firstLaunchWithoutKeyOpensWelcome() {
        SplashScreen splash = launch(SplashScreen.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(WelcomeActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
