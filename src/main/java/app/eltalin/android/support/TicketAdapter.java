package app.eltalin.android.support;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.eltalin.android.R;
import app.eltalin.android.inc.AppUtils;
import app.eltalin.android.support.ticket.ticket;

import java.util.List;

/**
 * One row per ticket, with a colored initial, title, and the last message with its time.
 */
public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.TicketViewHolder> {
    private final List<ticket> tickets;
    private final TicketListFragment.TicketListListener listener;

    public TicketAdapter(List<ticket> items, TicketListFragment.TicketListListener listener){
        this.tickets = items;
        this.listener = listener;
    }

    @Override
    public TicketAdapter.TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(final TicketAdapter.TicketViewHolder holder, int position) {
        bind(holder,position);
    }

    public TicketAdapter.TicketViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_ticket, parent, false);
        return new TicketAdapter.TicketViewHolder(view);
    }

    public void bind(final TicketAdapter.TicketViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.ticket = this.tickets.get(position);
        // Icon shows the title's first character, upper-cased. An empty title throws
        // StringIndexOutOfBoundsException.
        holder.iconText.setText(this.tickets.get(position).getTitle().substring(0,1).toUpperCase());
        GradientDrawable shape =  new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        // getBgColor() must be a decimal int string, as setColor takes an ARGB int. For example "-1"
        // is accepted, while "#FFFFFF" throws NumberFormatException.
        int color = Integer.valueOf(this.tickets.get(position).getBgColor());
        shape.setColor(color);
        holder.iconText.setBackground(shape);
        // Text color is derived from the same background value so the initial stays readable.
        holder.iconText.setTextColor(AppUtils.getContrastColor(color));
        // Time and message text are only written when a last message exists, and emptied when
        // none does. In that case getLastMessageTime() must parse as a long.
        if(!TextUtils.isEmpty(this.tickets.get(position).getLastMessage())){
            holder.timeText.setText(AppUtils.formatTime(Long.valueOf(this.tickets.get(position).getLastMessageTime())));
            holder.messageText.setText(AppUtils.formatText(this.tickets.get(position).getLastMessage()));
        } else {
            holder.timeText.setText(null);
            holder.messageText.setText(null);
        }
        holder.titleText.setText(AppUtils.formatText(this.tickets.get(position).getTitle()));
        // The listener reads holder.ticket at click time, so it reports the ticket bound last.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onTicketSelected(holder.ticket);
                }
            }
        });
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class TicketViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same view passed to super.
         */
        public final View itemView;
        public ticket ticket;
        public final TextView iconText;
        public final TextView messageText;
        public final TextView titleText;
        public final TextView timeText;


        public TicketViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.iconText = itemView.findViewById(R.id.icon);
            this.messageText = itemView.findViewById(R.id.message);
            this.titleText = itemView.findViewById(R.id.title);
            this.timeText = itemView.findViewById(R.id.time);
        }


        @Override
        public String toString() {
            return super.toString() + " '" + messageText.getText() + "'";
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return this.tickets.size();
    }
}
