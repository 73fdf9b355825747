/*
 * Lists leaderboard users in a RecyclerView, one row per user, and passes a tapped row's user to
 * the listener. Binding fills the position, name and username, counts the points up from zero, and
 * fades the row in. Until the list first changes scroll state, the fades are staggered by
 * position. After that, a scroll listener clears animateEntries and every new row waits the same
 * short delay. This flag is shared by all rows and is never set back to true.
 */
package app.eltalin.android.inc.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.eltalin.android.R;
import app.eltalin.android.inc.model.LeaderboardUser;
import app.eltalin.android.leaderboard.LeaderboardHost;

import java.text.NumberFormat;
import java.util.ArrayList;

public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.LeaderboardViewHolder> {

    ArrayList<LeaderboardUser> users;
    LeaderboardHost.LeaderboardClickListener listener;

    /**
     * This is the fade length in milliseconds, and the start delays are derived from it as well.
     */
    private long animationDuration = 500;
    /**
     * This is true until the first scroll-state change, and animateItem reads it.
     */
    private boolean animateEntries = true;

    public LeaderboardAdapter(ArrayList<LeaderboardUser> users, LeaderboardHost.LeaderboardClickListener listener) {
        this.users = users;
        this.listener = listener;
    }

    @Override
    public LeaderboardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(LeaderboardViewHolder leaderboardViewHolder, int i) {
        bindHolder(leaderboardViewHolder, i);
    }


    public LeaderboardViewHolder createHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.quiz_leaderboard_user, viewGroup, false);
        LeaderboardViewHolder holder = new LeaderboardViewHolder(view);
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Any scroll-state change, including the first drag, turns off staggering for the rest of
        // the adapter's life.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                animateEntries = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        super.onAttachedToRecyclerView(recyclerView);
    }

    public void bindHolder(LeaderboardAdapter.LeaderboardViewHolder holder,
                           int i
    ) {
        holder.user = users.get(i);
        holder.root.setOnClickListener(v -> handleClick(holder, v));
        holder.bind();

        // Every bind fades the row in, so a row that scrolls back into view fades again.
        animateItem(holder.root, i);
    }

    private void handleClick(LeaderboardViewHolder holder, View v) {
        listener.click(holder.user);
    }

    class LeaderboardViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView position;
        TextView name;
        TextView username;
        TextView points;

        LeaderboardUser user;

        public LeaderboardViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;

            position = this.root.findViewById(R.id.position);
            name = this.root.findViewById(R.id.name);
            username = this.root.findViewById(R.id.username);
            points = this.root.findViewById(R.id.point);
        }

        public void bind() {
            position.setText(String.valueOf(user.getPosition()));
            name.setText(user.getName());
            username.setText(user.getUsername());

            // Counts from 0 up to the user's points and ends on the exact value; each frame writes
            // the current number.
            ValueAnimator animator = ValueAnimator.ofInt(0, user.getPoint());
            animator.addUpdateListener(valueAnimator -> updatePoints(valueAnimator));

            // This runs 300 ms, shorter than the 500 ms row fade.
            animator.setDuration(300L);
            animator.start();
        }

        private void updatePoints(ValueAnimator animator) {
            // Formats with the default locale's grouping, so 12345 shows as "12,345" in an English
            // locale.
            points.setText(NumberFormat.getInstance().format(animator.getAnimatedValue()));
        }
    }

    /**
     * Row 0 waits (1*500)/3 = 166 ms, row 1 waits 333 ms and row 5 waits 1000 ms. After a scroll,
     * every row waits 500/2 = 250 ms. The fade then runs 500 ms, passing half opacity on the way
     * to full.
     */
    private void animateItem(View view, int i) {

        // staggered by position until the list has been scrolled once
        if (!animateEntries) {
            // Setting -1 marks the after-scroll case for the two lines below.
            i = -1;
        }

        boolean afterScroll = i == -1;
        int counter = i + 1;

        float startingAlpha = 0.0f;
        float endingAlpha = 1.0f;

        // The row is hidden at once so it does not flash at full opacity during its start delay.
        view.setAlpha(startingAlpha);

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(
                view,
                "alpha",
                startingAlpha,
                (endingAlpha + startingAlpha) / 2.0f,
                endingAlpha
        );

        ObjectAnimator.ofFloat(view, "alpha", startingAlpha).start();
        fadeAnimator.setStartDelay(afterScroll ? animationDuration / 2 : (counter * animationDuration) / 3);

        fadeAnimator.setDuration(animationDuration);
        animatorSet.play(fadeAnimator);
        fadeAnimator.start();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}
