/*
 * Lists offers in a RecyclerView, and tapping a row opens OfferActivity with that offer. Binding
 * sets the row's click listener, starts the thumbnail load through the shared RequestManager image
 * loader, and fills the intro, title, button text and payout. The payout is hidden when it is
 * empty. The adapter keeps the context it was given and uses it both to load images and to start
 * the activity. The holder only caches view lookups and its pending image request, while this
 * adapter does all the filling.
 */
package app.eltalin.android.inc.adapter;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.eltalin.android.OfferActivity;
import app.eltalin.android.R;
import app.eltalin.android.inc.AppUtils;
import app.eltalin.android.inc.RequestManager;
import app.eltalin.android.inc.model.offerInfo;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.VolleyError;

import java.util.List;

/**
 * Displays the offer list
 */
public class OfferListAdapter extends RecyclerView.Adapter<OfferListAdapter.OfferListViewHolder> {

    List<offerInfo> offers;
    private Context context;

    public OfferListAdapter(Context context, List<offerInfo> offers) {
        this.offers = offers;
        this.context = context;
    }

    @Override
    public OfferListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(OfferListViewHolder offerListViewHolder, int i) {
        bindHolder(offerListViewHolder, i);
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    public void bindHolder(OfferListViewHolder holder, int i) {
        // The click listener captures this offer, so a tap opens the offer bound last to the row.
        offerInfo offer = offers.get(i);

        holder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OfferActivity.class);
                // This putExtra overload compiles only because offerInfo is Serializable or
                // Parcelable; the offer travels under the key "offer".
                intent.putExtra("offer", offer);
                // Starting an activity from a context that is not an activity requires this
                // new-task flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Bundle bundle = null;
                // On Lollipop and later, the activity scales up from the tapped row; earlier
                // versions start it with the default transition.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // perform zoom animation from a solid-colored thumbnail
                    Bitmap thumbnail = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    thumbnail.eraseColor(Color.parseColor("#308cf8"));
                    // The bitmap matches the row's size and is placed at offset 0,0, so the zoom
                    // starts exactly over the tapped row. createBitmap rejects a zero width or
                    // height, so the row must already be laid out.
                    ActivityOptions options = ActivityOptions.makeThumbnailScaleUpAnimation(view, thumbnail, 0, 0);

                    bundle = options.toBundle();
                    context.startActivity(intent, bundle);
                } else {
                    context.startActivity(intent);
                }
            }
        });

        // load image, once the request of the offer this row showed before is cancelled
        if (holder.imageRequest != null)
            holder.imageRequest.cancelRequest();
        // Volley answers at once, with a null bitmap when the image is not cached. That clears the
        // thumbnail, so the reused row shows no stale image while loading.
        holder.imageRequest = RequestManager.getInstance(context)
                .getImageLoader()
                .get(offer.getThumbnail(), new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        holder.thumbnail.setImageBitmap(response.getBitmap());
                    }
                });

        holder.intro.setText(AppUtils.formatText(offer.getIntro()));

        holder.title.setText(AppUtils.formatText(offer.getTitle()));
        holder.actionButton.setText(offer.getButtonText());

        // Both branches set visibility because rows are reused: a row hidden for one offer must be
        // shown again for the next.
        if (TextUtils.isEmpty(offer.getPayout())) {
            holder.payout.setVisibility(View.GONE);
        } else {
            holder.payout.setVisibility(View.VISIBLE);
            holder.payout.setText(AppUtils.formatText(offer.getPayout()));
        }
    }

    public OfferListViewHolder createHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.offer_list_item, viewGroup, false);
        OfferListViewHolder holder = new OfferListViewHolder(view);

        return holder;
    }

    /**
     * Being static, the holder keeps no reference to the adapter. Java still lets the enclosing
     * adapter read its private fields directly.
     */
    public static class OfferListViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private ImageView thumbnail;
        private TextView title;
        private TextView payout;
        private TextView actionButton;
        private TextView intro;
        private ImageLoader.ImageContainer imageRequest;

        public OfferListViewHolder(View itemView) {
            super(itemView);

            this.root = itemView;
            thumbnail = root.findViewById(R.id.thumbnail);
            title = root.findViewById(R.id.title);
            payout = root.findViewById(R.id.payout);
            actionButton = root.findViewById(R.id.actionBtn);
            intro = root.findViewById(R.id.intro);
        }

        /**
         * The listener goes on the whole row, so a tap anywhere on the row's own area opens the
         * offer.
         */
        public void setClickListener(View.OnClickListener clickListener) {
            root.setOnClickListener(clickListener);
        }
    }
}
