/*
 * Shows one tournament passed in the launch intent as a serialized Tournament extra and lets the
 * user join it. bindTournament fills every view from that object: the thumbnail through the shared
 * Volley image loader, HTML description and rules, dates, cost breakup list, help section, image
 * gallery and an embedded task fragment for the tournament's offer. The action button either
 * explains why joining isn't allowed or posts a participate request. A status of 200 marks the
 * tournament as joined, stores the server message and rebinds the whole screen from the updated
 * object.
 */
package app.eltalin.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Explode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.eltalin.android.gamezone.TournamentImageSlider;
import app.eltalin.android.inc.AppUtils;
import app.eltalin.android.inc.LoginManager;
import app.eltalin.android.inc.RequestManager;
import app.eltalin.android.inc.model.Tournament;
import app.eltalin.android.tasks.TaskFragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.card.MaterialCardView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TournamentActivity extends AppCompatActivity {

    TextView description;
    TextView startDateView;
    TextView endDateView;
    TextView rulesView;
    TextView participateView;
    TextView maxWinnerCountView;
    TextView costView;
    TextView actionButtonText;
    ImageView thumbnail;
    TournamentImageSlider imageSlider;

    Tournament tournament;

    LoginManager sessionManager;
    ProgressBar actionProgressBar;
    RecyclerView costBreakupList;
    MaterialCardView actionButton;
    MaterialCardView helpButton;
    LinearLayout helpContainer;
    TextView helpButtonText;
    TextView helpTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content transitions must be requested before super.onCreate sets up the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setEnterTransition(new Explode());
            getWindow().setExitTransition(new Explode());
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tournament);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sessionManager = new LoginManager(this);
        costView = findViewById(R.id.cost);
        costBreakupList = findViewById(R.id.costBreakup);
        actionButton = findViewById(R.id.actionBtn);
        helpButton = findViewById(R.id.helpBtn);
        thumbnail = findViewById(R.id.thumbnail);
        description = findViewById(R.id.description);
        startDateView = findViewById(R.id.startDate);
        endDateView = findViewById(R.id.endDate);
        rulesView = findViewById(R.id.rules);
        participateView = findViewById(R.id.participateText);
        actionProgressBar = findViewById(R.id.actionBtnProgressBar);
        actionButtonText = findViewById(R.id.actionBtnText);
        maxWinnerCountView = findViewById(R.id.maxWinnerCount);
        helpContainer = findViewById(R.id.helpContainer);
        helpButtonText = findViewById(R.id.helpBtnText);
        helpTextView = findViewById(R.id.helpText);
        imageSlider = findViewById(R.id.imageSlider);

        // Starts with the button clickable and its spinner hidden.
        setActionLoading(false);
        // This empty Tournament is replaced in loadTournament by the one from the intent.
        tournament = new Tournament();
        loadTournament();
    }

    // the up arrow set in onCreate goes back to the screen that opened this one
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    void loadTournament() {

        // The launching intent must carry a Tournament under "tournament"; nothing is fetched from
        // the network for it here.
        tournament = (Tournament) getIntent().getSerializableExtra("tournament");
        bindTournament();
    }

    /**
     * Also called after a successful join. Each call re-sets every view, replaces the adapter and
     * the task fragment, and reassigns the click listeners.
     */
    void bindTournament() {
        setTitle(tournament.getTitle());
        RequestManager.getInstance(this).getImageLoader()
                .get(tournament.getThumbnail(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley's image loader can answer at once with a null bitmap before the
                        // download completes, which leaves the view empty until the real image
                        // arrives. Errors are ignored.
                        thumbnail.setImageBitmap(response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        description.setText(AppUtils.formatHtml(tournament.getDescription()));
        showTaskFragment(tournament.getOfferId());
        // Uses the device's default locale and time zone: day, short month name, year, then
        // 12-hour time with AM/PM.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy hh:mm a", Locale.getDefault());
        // The dates are stored in seconds and Date takes milliseconds, so they are scaled by
        // 1000L; for example, 60 becomes 60000. The long literal keeps the product from
        // overflowing an int.
        startDateView.setText(sdf.format(new Date(tournament.getStartDate() * 1000L)));
        endDateView.setText(sdf.format(new Date(tournament.getEndDate() * 1000L)));
        rulesView.setText(AppUtils.formatHtml(tournament.getRule()));
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the help URL in whichever app handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tournament.getHelpUrl()));
                startActivity(intent);
            }
        });
        costView.setText(tournament.getCost());
        actionButton.setOnClickListener(view -> onActionClick(view));
        participateView.setText(tournament.getParticipationText());



        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        DividerItemDecoration
                dividerItemDecoration = new DividerItemDecoration(getApplicationContext(),
                layoutManager.getOrientation());
        // a rebind after joining keeps the one divider it already has
        if (costBreakupList.getItemDecorationCount() == 0)
            costBreakupList.addItemDecoration(dividerItemDecoration);
        costBreakupList.setLayoutManager(layoutManager);
        costBreakupList.setAdapter(new CostBreakupAdapter(tournament.getCostBreakup()));

        // A tournament that can't be joined gets a muted button colour. The button stays clickable
        // so onActionClick can show the reason.
        if(!tournament.isAllowedToParticipate())
        {
            actionButton.setCardBackgroundColor(getResources().getColor(R.color.colorMuted));
        }

        actionButtonText.setText(tournament.getActionBtnText());

        // The help section appears only when isShowHelp is true, and its button is hidden when
        // there is no help URL.
        if(tournament.isShowHelp()) {
            helpTextView.setText(tournament.getHelpText());
            helpButtonText.setText(tournament.getHelpBtnText());
            helpContainer.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(tournament.getHelpUrl())) {
                helpButton.setVisibility(View.GONE);
            }
        } else {
            helpContainer.setVisibility(View.GONE);
        }

        // The slider is hidden when the gallery is empty, and tapping a slider item does nothing.
        if(tournament.getGallery().length > 0) {
            imageSlider.load(tournament.getTitle(), tournament.getGallery(), new TournamentImageSlider.SliderListener() {
                @Override
                public void onItemClick(TournamentImageSlider.SliderItem item) {

                }
            });
        } else {
            imageSlider.setVisibility(View.GONE);
        }

        maxWinnerCountView.setText(tournament.getMaxWinner());
    }

    private void onActionClick(View view) {
        Log.d("TournamentActivity", "isAllowedToParticipate:" + tournament.isAllowedToParticipate());
        // When joining isn't allowed, the dialog shows the participate text. After a successful
        // join, that text holds the server's message.
        if(!tournament.isAllowedToParticipate()) {
            new AlertDialog.Builder(this)
                    .setMessage(tournament.getParticipateText())
                    .setCancelable(true)
                    .setPositiveButton("Ok", (dialog, which) -> dismissDialog(dialog, which))
                    .create().show();
        } else {
            participate();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    void showTaskFragment(String taskId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        TaskFragment taskFragment = TaskFragment.newInstance(sessionManager.getLoginKey());
        taskFragment.setType("tournament");
        taskFragment.setTaskId(taskId);
        transaction.replace(R.id.tournamentTask, taskFragment);
        transaction.commit();
    }

    /**
     * While loading, the button can't be clicked, so no second participate request starts until a
     * response or error restores it.
     */
    void setActionLoading(boolean isLoading) {
        if (isLoading) {
            actionProgressBar.setVisibility(View.VISIBLE);
            actionButtonText.setVisibility(View.GONE);
            actionButton.setClickable(false);
        } else {
            actionButton.setClickable(true);
            actionButtonText.setVisibility(View.VISIBLE);
            actionProgressBar.setVisibility(View.GONE);
        }
    }

    void participate() {
        setActionLoading(true);
        Map<String, String> params = new HashMap<>();
        // Sent as POST form fields through getParams, while the login key travels in the query
        // string.
        params.put("tournamentId", tournament.getTournamentId());

        final String URL = "https://app.example/ajax/" + "tournament.php?action=participate"
                + "&__nonce=" + "YOUR_NONCE" + "&loginKey=" + sessionManager.getLoginKey();
        // the login key is left out of the log
        Log.d("TournamentActivity", URL.substring(0, URL.indexOf("&loginKey=")));
        // Both the success and the error path restore the button. On an error, only the response
        // headers, when present, and the stack trace are logged.
        StringRequest request = new StringRequest(Request.Method.POST,
                URL, response -> handleParticipateResponse(response), error -> {
                    setActionLoading(false);
                    logParticipateError(error);
                }) {

            @Override
            protected Map<String, String> getParams() {
                Log.d("TournamentActivity", params.toString());
                return params;
            }
        };
        RequestManager.getInstance(this).addToRequestQueue(request);
    }

    private static void logParticipateError(VolleyError error) {
        if (error.networkResponse != null) {
            Log.d("TournamentActivity", error.networkResponse.allHeaders.toString());
        }
        error.printStackTrace();
    }

    private void handleParticipateResponse(String response) {
        Log.d("TournamentActivity", response);
        setActionLoading(false);
        try {
            JSONObject json = new JSONObject(response);
            // Only status 200 changes any state; any other status leaves the tournament as it was.
            // For example, {"status":200,"msg":"Joined"} sets isAllowedToParticipate to false, so
            // the next tap shows "Joined". Malformed JSON, or a missing status or msg, throws
            // JSONException and is only logged.
            if (json.getInt("status") == 200) {
                tournament.setAllowedToParticipate(false);
                tournament.setParticipateText(json.getString("msg"));
                bindTournament();
            }
        } catch (JSONException e) {
            setActionLoading(false);
            e.printStackTrace();
        }
    }

    /**
     * Adapter for the read-only cost breakup rows, one row per array element in array order.
     */
    public class CostBreakupAdapter
            extends RecyclerView.Adapter<TournamentActivity.CostBreakupAdapter.CostBreakupViewHolder> {


        private Tournament.CostBreakup[] breakups;

        public CostBreakupAdapter(Tournament.CostBreakup[] breakups) {
            this.breakups = breakups;
        }

        @Override
        public CostBreakupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View costBreakupView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cost_breakup_item, parent, false);

            return new CostBreakupViewHolder(costBreakupView);
        }

        @Override
        public void onBindViewHolder(CostBreakupViewHolder holder, int position) {
            // The holder keeps the entry it shows, and bindBreakup reads that entry, so it must be
            // set first.
            holder.breakup = breakups[position];
            holder.bindBreakup();
        }

        @Override
        public int getItemCount() {
            return breakups.length;
        }

        public class CostBreakupViewHolder extends RecyclerView.ViewHolder {

            private TextView labelView;
            private TextView amountView;
            private TextView descriptionView;
            private Tournament.CostBreakup breakup;

            public CostBreakupViewHolder(final View view) {
                super(view);
                labelView = view.findViewById(R.id.label);
                amountView = view.findViewById(R.id.amount);
                descriptionView = view.findViewById(R.id.helpText);
            }

            public void bindBreakup() {
                labelView.setText(breakup.getLabel());
                amountView.setText(breakup.getAmount());
                descriptionView.setText(breakup.getHelpText());
            }
        }
    }
}
