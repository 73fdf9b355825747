/*
 * Feeds a RecyclerView with ticket chat messages and picks one of two row layouts per message.
 * getItemViewType looks the sender up in the users map by the message's user id and compares the
 * sender's username with the current username. buildViewHolder inflates the matching layout, and
 * bind stores the message and sender on the holder before bindMessage fills the views. The
 * messages list and users map are held by reference, so callers change them in place and then
 * notify the adapter.
 */
package app.eltalin.android.support;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.eltalin.android.EditProfile;
import app.eltalin.android.R;
import app.eltalin.android.inc.AppUtils;
import app.eltalin.android.support.ticket.Message;
import app.eltalin.android.support.ticket.User;

import java.util.HashMap;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder>{
    private final List<Message> messages;
    /**
     * Keyed by the id that Message.getUserId() returns; a missing key gives a null user.
     */
    private final HashMap<String, User> users;
    private final String username;
    private final int viewTypeMine = 0;
    private final int viewTypeTheirs = 1;

    /**
     * May be null; the row click checks for that before calling it.
     */
    private final TicketMessageFragment.TicketMessageListener listener;

    public MessageAdapter(String username, HashMap<String, User> users, List<Message> messages, TicketMessageFragment.TicketMessageListener listener){
        this.messages = messages;
        this.users = users;
        this.username = username;

        this.listener = listener;
    }

    @Override
    public MessageAdapter.MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(MessageAdapter.MessageViewHolder holder, int position) {
        bind(holder,position);
    }

    public MessageAdapter.MessageViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // Only viewTypeMine is tested, so any other type value builds a their-message holder.
        if(viewType==this.viewTypeMine){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_message, parent, false);
            return new MyMessageViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.their_message, parent, false);
            return new TheirMessageViewHolder(view);
        }

    }

    public void bind(final MessageViewHolder holder, int position) {
        // - get the message at this position
        // - replace the contents of the view with that message
        holder.message = this.messages.get(position);
        // May be null when the sender is missing from the map. The own-message holder never reads
        // it, and the their-message layout is only chosen after the same lookup succeeded in
        // getItemViewType.
        holder.user = this.users.get(messages.get(position).getUserId());
        holder.bindMessage();

        // A fresh listener is set on every bind and replaces the one from the holder's previous
        // row. It reads holder.message at click time, so a recycled holder reports the message it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onMessageSent(holder.message);
                }
            }
        });
    }

    // Messages of the current user use the own layout, as does any failed lookup
    @Override
    public int getItemViewType(int position) {
        try{
            // users.get returns null for an unknown id, and user.getUsername() then throws
            // NullPointerException into the catch. For example, a message whose user id is absent
            // from users gets viewTypeMine. A null username throws there too.
            User user = users.get(messages.get(position).getUserId());
            // Compares the current username with the sender's username, not with the sender key
            // itself.
            if(username.equals(user.getUsername())){
                return viewTypeMine;
            }
            else return viewTypeTheirs;
        }catch (Exception e){
            return viewTypeMine;
        }
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public  class MessageViewHolder extends RecyclerView.ViewHolder {
        /**
         * The same View that RecyclerView.ViewHolder stores, kept again in a final field of the
         * same name.
         */
        public final View itemView;
        /**
         * message and user are set by bind just before bindMessage runs, and both change whenever
         * the holder is rebound.
         */
        public Message message;
        public User user;
        public final TextView bodyText;
        public final TextView timeText;
        public final ImageView statusIcon;


        public MessageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The body and time ids must exist in both row layouts, since both holder subclasses
            // run this constructor. statusIcon is only used by the own-message holder, and
            // findViewById returns null for an id a layout lacks.
            this.bodyText = itemView.findViewById(R.id.message_body);
            this.timeText = itemView.findViewById(R.id.time);
            this.statusIcon = itemView.findViewById(R.id.status);
        }

        public void bindMessage(){
            this.bodyText.setText(AppUtils.formatText(this.message.getMessage()));
            // getTime() must be a decimal int string. For example "1700" parses, while "17.5" or a
            // value above Integer.MAX_VALUE throws NumberFormatException, which nothing here
            // catches.
            this.timeText.setText(AppUtils.formatTime(Integer.parseInt(this.message.getTime())));
        }

        @Override
        public String toString() {
            // Debug text: the default holder string followed by the body text in quotes.
            return super.toString() + " '" + bodyText.getText() + "'";
        }
    }

    public class MyMessageViewHolder extends MessageAdapter.MessageViewHolder {

        public MyMessageViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindMessage() {
            super.bindMessage();
            // Only STATUS_SYNC shows the check, and every other value shows the clock. Both branches
            // set an image so a recycled holder never keeps the previous icon.
            if(this.message.getStatus() != Message.STATUS_SYNC){
                statusIcon.setImageResource(R.drawable.ic_access_time);
            }
            else{
                statusIcon.setImageResource(R.drawable.ic_check);
            }
        }
    }

    public class TheirMessageViewHolder extends MessageAdapter.MessageViewHolder {
        public final TextView nameText;
        public final TextView avatarText;
        public TheirMessageViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.name);
            avatarText = view.findViewById(R.id.avatar);
        }

        @Override
        public void bindMessage() {
            super.bindMessage();
            nameText.setText(this.user.getName());
            // The avatar letter is the first character of the name, upper-cased, so "ana" shows
            // "A". The name must be non-empty, or substring throws.
            avatarText.setText(this.user.getName().substring(0,1).toUpperCase());

            // A new oval drawable on each bind gives every avatar its own fill colour instead of
            // several rows sharing one mutable background.
            GradientDrawable shape =  new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(user.getBgColor());
            avatarText.setBackground(shape);
            avatarText.setTextColor(user.getTextColor());
            // Both listeners are set again on every bind, and each leads to openProfile for the
            // user currently bound to this holder.
            avatarText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAvatarClick(v);
                }
            });
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNameClick(v);
                }
            });
        }

        private void onAvatarClick(View v){
            openProfile();
        }

        private void onNameClick(View v){
            openProfile();
        }

        void openProfile(){
            Intent profileIntent = new Intent(this.avatarText.getContext(), EditProfile.class);
            // EditProfile receives the sender's username under the key "username".
            profileIntent.putExtra("username", this.user.getUsername());
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK, and the view's context is used here.
            profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.avatarText.getContext().startActivity(profileIntent);
        }
    }

    @Override
    public int getItemCount() {
        // One row per message, so positions index directly into messages and into
        // getItemViewType's lookup.
        return this.messages.size();
    }
}
