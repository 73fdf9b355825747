/*
 * Shows earn-coin task buttons in a RecyclerView, one inflated row per entry of the list given to
 * the constructor, and passes a tapped row's button to the listener. Binding copies the button
 * into its holder, which fills the title and subtitle at once and asks the shared RequestManager
 * image loader for the thumbnail. Each holder keeps its pending image request so that a recycled
 * row can cancel it before asking for the next one.
 */
package app.eltalin.android.inc.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.eltalin.android.R;
import app.eltalin.android.earn.EarnCoinTaskActions;
import app.eltalin.android.inc.RequestManager;
import app.eltalin.android.inc.model.EarnCoinTaskButton;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public class EarnCoinTaskAdapter extends RecyclerView.Adapter<EarnCoinTaskAdapter.EarnCoinTaskViewHolder> {

    /**
     * The list is held by reference, not copied. Item count and binding read it directly, so
     * changes show only after the adapter is notified.
     */
    ArrayList<EarnCoinTaskButton> buttons;
    EarnCoinTaskActions.EarnCoinTaskClickListener listener;

    public EarnCoinTaskAdapter(ArrayList<EarnCoinTaskButton> buttons, EarnCoinTaskActions.EarnCoinTaskClickListener listener) {
        this.buttons = buttons;
        this.listener = listener;
    }

    @Override
    public EarnCoinTaskViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(EarnCoinTaskViewHolder earnCoinTaskViewHolder, int i) {
        bindHolder(earnCoinTaskViewHolder, i);
    }

    public EarnCoinTaskViewHolder createHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.layout_button_with_description, viewGroup, false);
        EarnCoinTaskViewHolder holder = new EarnCoinTaskViewHolder(view);

        return holder;
    }

    public void bindHolder(EarnCoinTaskViewHolder holder, int i) {
        // The button is stored on the holder before bind, because bind and the click handler both
        // read it from there.
        holder.button = buttons.get(i);
        holder.bind();

        // A new listener is set on every bind, so a recycled row never keeps the previous row's
        // handler.
        holder.root.setOnClickListener(view -> handleClick(holder, view));
    }

    private void handleClick(EarnCoinTaskViewHolder holder, View v) {
        // This reads the holder's button at tap time, which is the one set by the latest bind.
        listener.click(holder.button);
    }

    @Override
    public int getItemCount() {
        return buttons.size();
    }

    class EarnCoinTaskViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public EarnCoinTaskButton button;

        ImageView thumbnail;
        TextView title;
        TextView subtitle;
        ImageLoader.ImageContainer imageRequest;

        public EarnCoinTaskViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;

            thumbnail = this.root.findViewById(R.id.thumbnail);
            title = this.root.findViewById(R.id.title);
            subtitle = this.root.findViewById(R.id.subtitle);
        }

        /**
         * Title and subtitle are set at once. The thumbnail is set later, when the image request
         * answers; the request of the button this holder showed before is cancelled first. An
         * error leaves the thumbnail view as it was.
         */
        public void bind() {
            title.setText(button.getTitle());
            subtitle.setText(button.getSubtitle());

            // load image
            if (imageRequest != null)
                imageRequest.cancelRequest();
            // Volley's ImageLoader answers at once with isImmediate set to true. When the image is
            // not cached, that first bitmap is null, which clears the thumbnail, so a recycled row
            // does not show the previous image while the real one loads.
            imageRequest = RequestManager.getInstance(root.getContext())
                    .getImageLoader()
                    .get(button.getThumbnail(), new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            thumbnail.setImageBitmap(response.getBitmap());
                        }
                    });
        }
    }
}
