/*
 * Shows offers as boxes in a RecyclerView, each with a thumbnail, title and payout; it sets no
 * click handling. Binding stores the offer on its holder, and the holder fills the views, loading
 * the thumbnail through the shared RequestManager image loader. Each holder keeps its last image
 * request so that rebinding a recycled box can cancel it. Title and payout text pass through
 * AppUtils.formatText.
 */
package app.eltalin.android.inc.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.eltalin.android.R;
import app.eltalin.android.inc.AppUtils;
import app.eltalin.android.inc.RequestManager;
import app.eltalin.android.inc.model.offerInfo;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.VolleyError;

import java.util.ArrayList;

/**
 * Displays offer boxes
 */
public class OfferBoxAdapter extends RecyclerView.Adapter<OfferBoxAdapter.OfferBoxViewHolder> {

    /**
     * The list is held by reference. Count and binding read it directly, so the adapter must be
     * notified after it changes.
     */
    ArrayList<offerInfo> offers;

    public OfferBoxAdapter(ArrayList<offerInfo> offers) {
        this.offers = offers;
    }

    @Override
    public OfferBoxViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(OfferBoxViewHolder offerBoxViewHolder, int i) {
        bindHolder(offerBoxViewHolder, i);
    }


    public OfferBoxViewHolder createHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.layout_offer_box, viewGroup, false);
        OfferBoxViewHolder holder = new OfferBoxViewHolder(view);

        return holder;
    }

    public void bindHolder(OfferBoxViewHolder holder,
                           int i
    ) {
        // The offer is stored on the holder before bind, which reads it from there.
        holder.offer = offers.get(i);

        // bind
        holder.bind();

    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    class OfferBoxViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView thumbnail;
        TextView title;
        TextView payout;

        offerInfo offer;
        ImageLoader.ImageContainer imageRequest;

        public OfferBoxViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;

            thumbnail = this.root.findViewById(R.id.thumbnail);
            title = this.root.findViewById(R.id.title);
            payout = this.root.findViewById(R.id.payout);
        }

        /**
         * The thumbnail is set when the image request answers; the request of the offer this
         * holder showed before is cancelled first. An error leaves the view as it was.
         */
        public void bind() {
            // load image
            if (imageRequest != null)
                imageRequest.cancelRequest();
            // Volley's ImageLoader gives a first answer at once. If the image is not cached, that
            // bitmap is null and clears the thumbnail, so a recycled box does not keep the
            // previous offer's image.
            imageRequest = RequestManager.getInstance(root.getContext())
                    .getImageLoader()
                    .get(offer.getThumbnail(), new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            thumbnail.setImageBitmap(response.getBitmap());
                        }
                    });

            // A null or empty title or payout empties that view.
            if (!TextUtils.isEmpty(offer.getTitle()))
                title.setText(AppUtils.formatText(offer.getTitle()));
            else
                title.setText(null);

            // The else branches matter because holders are reused. Without them, an offer with no
            // payout would keep showing the previous offer's payout.
            if (!TextUtils.isEmpty(offer.getPayout()))
                payout.setText(AppUtils.formatText(offer.getPayout()));
            else
                payout.setText(null);
        }
    }
}
