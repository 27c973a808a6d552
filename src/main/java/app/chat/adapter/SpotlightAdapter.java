package app.chat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirorex.chatl.R;
import com.mirorex.chatl.modules.circularimageview.CircleImageView;

import app.chat.model.AppUser;
import app.chat.model.Connection;
import app.chat.util.AppUtils;

import java.util.List;

/**
 * Use the [SpotlightAdapter] class to display user connections
 * in a list view,
 *
 * This class is used to represent or build a UI of the connections.
 * it creates a container view for each connection
 * and displays a thumbnail of the other user and a read indicator.
 */
public class SpotlightAdapter extends RecyclerView.Adapter {

    /**
     * The [SpotlightViewHolder] class helps create a cache of the dynamic data
     */
    public class SpotlightViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView image;
        public ImageView readIndicator;

        public SpotlightViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            readIndicator = itemView.findViewById(R.id.read);
        }
    }
    /**
     * The adapter keeps this list by reference and does not copy it. Any change to it needs a
     * notify call.
     */
    public List<Connection> items;
    public Activity activity;
    public SpotlightAdapter(Activity activity, List<Connection> items) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * Opens the chat with the other user of the connection and marks it as read
     *
     * @param connection The clicked connection
     * @param view       The clicked view
     */
    public void onItemClicked(Connection connection, View view) {
        if (connection.getSender().getObjectId().equals(AppUser.getCurrentUser().getObjectId())) {
            if (connection.getReceiver().isBlocked()) {
                // Tapping a blocked user shows the blocked alert.
                AppUtils.showMessage(activity, activity.getString(R.string.user_blocked_by_admin_alert), true);
            } else {
                // The read flag is kept separately for each side. Only the flag for the current
                // user's side is set, and it is saved only when it changes, so repeated taps do
                // not queue duplicate saves.
                if (!connection.getBoolean("read_sender")) {
                    connection.put("read_sender", true);
                    // saveEventually queues the save. The chat opens straight away without waiting
                    // for the server.
                    connection.saveEventually();
                }
                AppUtils.openChat(activity, connection.getReceiver());
            }
        } else {
            if (connection.getSender().isBlocked()) {
                AppUtils.showMessage(activity, activity.getString(R.string.user_blocked_by_admin_alert), true);
            } else {
                if (!connection.getBoolean("read_receiver")) {
                    connection.put("read_receiver", true);
                    connection.saveEventually();
                }
                AppUtils.openChat(activity, connection.getSender());
            }
        }
    }

    /**
     * returns the number of connections
     *
     * @return Number of items
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Bind the ViewHolder to the dataset
     *
     * @param holder View to bind for display
     * @param pos    The position of the item in the recycler view
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        SpotlightViewHolder spotlightViewHolder = (SpotlightViewHolder) holder;
        Connection connection = items.get(pos);
        // The thumbnail shows the other party, and the dot reflects only the current user's read
        // flag. A missing flag reads as false, so the dot shows.
        if (connection.getSender().getObjectId().equals(AppUser.getCurrentUser().getObjectId())) {
            if (connection.getReceiver().isBlocked()) {
                AppUtils.loadBlockedPhoto(connection.getReceiver(), spotlightViewHolder.image);
            } else {
                AppUtils.loadAvatar(connection.getReceiver(), spotlightViewHolder.image);
            }
            if (connection.getBoolean("read_sender")) {
                spotlightViewHolder.readIndicator.setVisibility(View.GONE);
            } else {
                spotlightViewHolder.readIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            if (connection.getSender().isBlocked()) {
                // When the sender is blocked, the blocked placeholder is loaded for the sender.
                AppUtils.loadBlockedPhoto(connection.getSender(), spotlightViewHolder.image);
            } else {
                AppUtils.loadAvatar(connection.getSender(), spotlightViewHolder.image);
            }
            if (connection.getBoolean("read_receiver")) {
                spotlightViewHolder.readIndicator.setVisibility(View.GONE);
            } else {
                spotlightViewHolder.readIndicator.setVisibility(View.VISIBLE);
            }
        }

        // The click is attached to the image, not the whole item view.
        spotlightViewHolder.image.setOnClickListener(v -> onItemClicked(connection, v));
    }

    /**
     * As the name suggests,
     * creates individual view objects for each item we have in the data set
     *
     * @param viewGroup It represents the layout type
     * @param i         Int parameter(is an index) it also represents the view type
     * @return It returns the new creation SpotlightViewHolder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.connection_spotlight_item, viewGroup, false);
        return new SpotlightViewHolder(view);
    }
}
