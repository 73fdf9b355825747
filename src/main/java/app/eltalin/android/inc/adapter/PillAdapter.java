/*
 * Shows pills in a RecyclerView, each a row with an icon, a text and a rounded background tinted
 * with the pill's color. Binding stores the pill on its holder, which sets the text and icon and
 * builds a fresh tinted background on every bind. Nothing here handles clicks.
 */
package app.eltalin.android.inc.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.eltalin.android.R;
import app.eltalin.android.inc.model.Pill;

import java.util.ArrayList;

public class PillAdapter extends RecyclerView.Adapter<PillAdapter.PillViewHolder> {

    /**
     * This list is public and held by reference. Count and binding read it directly, so callers
     * who change it must notify the adapter.
     */
    public ArrayList<Pill> pills;

    public PillAdapter(ArrayList<Pill> pills) {
        this.pills = pills;
    }


    @Override
    public PillViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(PillViewHolder pillViewHolder, int i) {
        bindHolder(pillViewHolder, i);
    }

    public PillViewHolder createHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.layout_pill, viewGroup, false);
        PillViewHolder holder = new PillViewHolder(view);

        return holder;
    }

    public void bindHolder(PillViewHolder holder, int i) {
        holder.pill = pills.get(i);
        holder.bind();
    }

    @Override
    public int getItemCount() {
        return pills.size();
    }

    public class PillViewHolder extends RecyclerView.ViewHolder {
        LinearLayout root;
        ImageView icon;
        TextView text;

        Pill pill;

        public PillViewHolder(View itemView) {
            super(itemView);

            // The root of layout_pill must be a LinearLayout, or this cast throws
            // ClassCastException.
            this.root = (LinearLayout) itemView;

            icon = root.findViewById(R.id.icon);
            text = root.findViewById(R.id.text);
        }

        public void bind() {
            text.setText(pill.getText());
            icon.setImageDrawable(pill.getIcon());

            Drawable unwrappedDrawable = AppCompatResources.getDrawable(root.getContext(),
                    R.drawable.rounded_shape);
            assert unwrappedDrawable != null;
            // The drawable is mutated, so its tint is its own and not shared with the other pills,
            // and wrapped so DrawableCompat can tint it on all API levels. The wrapped copy then
            // becomes the row background.
            Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable.mutate());
            // DrawableCompat.setTint takes a packed ARGB color, so getColor() must return one
            // rather than a resource id.
            DrawableCompat.setTint(wrappedDrawable, pill.getColor());
            root.setBackground(wrappedDrawable);
        }
    }
}
