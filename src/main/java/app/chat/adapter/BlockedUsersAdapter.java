/*
 * Shows a list of AppUser entries as rows with an avatar and a name, and opens that user's profile
 * when a row is tapped. The activity and list are held exactly as passed in, and the list is read
 * again on every count and bind.
 */
package app.chat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirorex.chatl.R;
import com.mirorex.chatl.modules.circularimageview.CircleImageView;

import app.chat.model.AppUser;
import app.chat.util.AppUtils;
import app.chat.util.ProfileNavigator;

import java.util.List;

@SuppressWarnings("ALL")
public class BlockedUsersAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, so getItemCount and onBindViewHolder always see the caller's current
     * contents. It must be non-null before the first layout pass.
     */
    public List<AppUser> items;
    /**
     * Used as the context that ProfileNavigator opens the tapped user's profile from.
     */
    public Activity activity;

    public BlockedUsersAdapter(Activity activity, List<AppUser> items) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * Caches the three views of one list_item_blocked row so that binding doesn't repeat the
     * findViewById lookups.
     */
    public class BlockedUserViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;
        public CircleImageView avatar;
        public TextView nameText;


        public BlockedUserViewHolder(View itemView) {
            super(itemView);
            // The whole row layout is the click target that onBindViewHolder assigns.
            layout = itemView.findViewById(R.id.blocked_users);
            avatar = itemView.findViewById(R.id.image);
            nameText = itemView.findViewById(R.id.name);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BlockedUserViewHolder viewHolder = (BlockedUserViewHolder) holder;

        final AppUser item = items.get(position);
        AppUtils.loadAvatar(item, viewHolder.avatar);

        viewHolder.nameText.setText(item.getName());

        // The lambda captures the item for this position. Each bind replaces the listener of a
        // recycled holder, so a tap always opens the user shown in that row.
        viewHolder.layout.setOnClickListener(v -> ProfileNavigator.openProfile(activity, item, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false takes layout parameters from the parent but leaves
        // adding the row to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_blocked, parent, false);
        return new BlockedUserViewHolder(view);
    }

}
