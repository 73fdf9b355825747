/*
 * Full-screen celebration shown after a balance is credited. Once the container is laid out, it
 * plays a one-time confetti burst from its centre plus endless falling confetti. The wallet button
 * sends the user back through the splash screen, which routes them again.
 */
package app.eltalin.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.eltalin.android.inc.AppUtils;

import com.github.jinatonic.confetti.CommonConfetti;
import com.google.android.material.card.MaterialCardView;

public class TaskBalanceCredited extends AppCompatActivity {

    MaterialCardView walletButton;
    FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lparams = getWindow().getAttributes();
        // A dim amount of zero leaves whatever is behind the window undarkened.
        lparams.dimAmount = 0.0f;
        lparams.flags = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT & ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        this.getWindow().setAttributes(lparams);
        setContentView(R.layout.activity_task_balance_credited);

        walletButton = findViewById(R.id.walletBtn);

        walletButton.setOnClickListener(v -> goToSplash(v));

        container = findViewById(R.id.container);
        container.post(this::playRevealAnimation);
    }

    private void goToSplash(View v) {
        startActivity(new Intent(this, SplashScreen.class));
        // finish removes this screen, so Back from the next screen does not return to the
        // confetti.
        finish();
    }

    void playRevealAnimation()
    {
        // Runs after the first layout pass, so the container's width and height are known.
        CommonConfetti.explosion(container, container.getWidth() / 2, container.getHeight() / 2, AppUtils.getRevealColor(this)).oneShot();

        // infinite keeps the confetti falling for as long as this screen is shown.
        CommonConfetti.rainingConfetti(container, AppUtils.getRevealColor(getApplicationContext())).infinite();
    }
}
