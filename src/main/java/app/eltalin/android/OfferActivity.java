/*
 * Shows one offer that arrives as the serializable "offer" extra. It logs an impression, fills the
 * text views through AppUtils.formatText and loads the thumbnail with the shared Volley image
 * loader. The action button opens the offer URL, and a help section with its own link appears only
 * when the offer's help flag is TRUE. loadOfferFromIntent must run before any offer getter, since
 * the fields are read straight after it.
 */
package app.eltalin.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.transition.Explode;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.eltalin.android.inc.AppUtils;
import app.eltalin.android.inc.RequestManager;
import app.eltalin.android.inc.UserPrefs;
import app.eltalin.android.inc.model.offerInfo;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;

public class OfferActivity extends AppCompatActivity {

    private offerInfo offer;
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content transitions exist from Lollipop on, and requestFeature must come before
        // setContentView, which is why this block runs first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setEnterTransition(new Explode());
            getWindow().setExitTransition(new Explode());

        }
        setContentView(R.layout.activity_offer);
        try {
            // getActionBar() is the framework bar, not the AppCompat one; any exception it throws,
            // such as one from a null bar, is swallowed.
            getActionBar().show();
        }catch (Exception e){
        }
        //loading from intent
        loadOfferFromIntent();

        // If the intent had no "offer" extra, offer is null here and the getOfferId call below
        // throws.
        analytics = FirebaseAnalytics.getInstance(this);
        UserPrefs userPrefs = new UserPrefs(getApplicationContext());
        // The same bundle is logged again with the click event from the action button.
        Bundle params = new Bundle();
        params.putString("username", userPrefs.getUsername());
        params.putString("offerId", offer.getOfferId());
        analytics.logEvent("OfferActivity_impression", params);

        TextView title = findViewById(R.id.title);
        title.setText(AppUtils.formatText(offer.getTitle()));

        TextView intro = findViewById(R.id.intro);
        intro.setText(AppUtils.formatText(offer.getIntro()));

        TextView description = findViewById(R.id.description);
        TextView rule = findViewById(R.id.rule);
        TextView points = findViewById(R.id.points);
        MaterialButton actionButton = findViewById(R.id.btnAction);
        final ImageView thumbnail = findViewById(R.id.thumbnail);

        description.setText(AppUtils.formatText(offer.getDescription()));
        rule.setText(AppUtils.formatText(offer.getRule()));
        points.setText(AppUtils.formatText(offer.getPayout()));

        actionButton.setText(offer.getButtonText());
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.logEvent("offerActivity_click", params);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(offer.getOfferUrl()));
                startActivity(intent);
            }
        });

        ImageLoader imgLoader = RequestManager.getInstance(this).getImageLoader();
        // Volley's ImageLoader can call onResponse first with isImmediate true and a null bitmap,
        // then again once the image arrives; a failed load leaves the view unchanged.
        imgLoader.get(offer.getThumbnail(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                thumbnail.setImageBitmap(response.getBitmap());
            }
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        //when any help is available
        LinearLayout helpLayout = findViewById(R.id.helpLayout);
        // Boolean.TRUE.equals treats a null flag as false, so the help layout stays in its default
        // state.
        if(Boolean.TRUE.equals(offer.getShowHelpButton())){
            helpLayout.setVisibility(View.VISIBLE);

            TextView helpText = findViewById(R.id.helpText);
            helpText.setText(AppUtils.formatText(offer.getHelpText()));

            MaterialButton helpButton = findViewById(R.id.helpButton);
            helpButton.setText(offer.getHelpButton());
            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(offer.getHelpUrl()));
                    // NEW_TASK starts the browser in its own task.
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(browserIntent);
                }
            });
        }
    }

    /**
     * Casts the extra; a missing extra gives null, and an extra of another type throws
     * ClassCastException.
     */
    public void loadOfferFromIntent(){
        //loading from intent
        offer = (offerInfo) getIntent().getSerializableExtra("offer");
    }
}
