/*
 * Launches each screen from the intent the one before it started, and stops at the first screen
 * that starts nothing within nextStarted's wait. That screen's window is drawn into a bitmap and
 * saved as a PNG.
 */
package app.eltalin.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of the README: launches SplashScreen as the launcher would, follows where it
 * routes, and writes a screenshot of the screen it lands on to target/screenshots/. The setting
 * -Dstart.key=<login key> starts as a member who has signed in before.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTest {

    @Test
    public void start() throws Exception {
        String key = System.getProperty("start.key", "");
        // With no key set, the start is that of a first-time user. Otherwise the login is stored
        // with an empty email and the given key.
        if (!key.isEmpty())
            signIn("", key);
        Activity screen = launch(SplashScreen.class, new Intent(Intent.ACTION_MAIN));
        Intent next;
        // each screen that routes on at once is followed to the next one
        while ((next = nextOrNull(screen)) != null)
            screen = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        // Runs whatever is due on the main looper once, so the last screen has handled its pending
        // work before it is drawn.
        waitUntil(() -> true);
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode is what makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Landed on " + screen.getClass().getSimpleName() + ", screenshot: " + file);
    }

    private Intent nextOrNull(Activity activity) {
        try {
            return nextStarted(activity);
        } catch (AssertionError e) {
            return null;
        }
    }
}
