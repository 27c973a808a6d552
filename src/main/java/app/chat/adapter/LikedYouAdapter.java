/*
 * Binds each Like row to a grid tile with the liker's avatar and full name. A tap sets the seen
 * flag and saves it in the background, and the liker's profile opens without waiting for that
 * save. LikeSeenSaveCallback sends the save's outcome back to onSaved, which only logs a failure.
 */
package app.chat.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirorex.chatl.R;
import com.parse.ParseException;

import java.util.List;

import app.chat.model.AppUser;
import app.chat.model.Like;
import app.chat.util.AppUtils;
import app.chat.util.ProfileNavigator;

/**
 * The likes of the liked-you grid: each shows who liked, and a tap marks the like seen and opens
 * that user's profile.
 */
public class LikedYouAdapter extends RecyclerView.Adapter<LikedYouAdapter.LikeViewHolder> {
    public final List<Like> likes;

    public LikedYouAdapter(List<Like> likes) {
        // The list is kept by reference, so later changes by the caller appear once the adapter is
        // notified.
        this.likes = likes;
    }

    /**
     * The save of a like's "seen" mark; a failure leaves it to show again.
     */
    public static void onSaved(Like like, ParseException e) {
        // A null exception means the save succeeded, so nothing is logged.
        if (e != null) {
            Log.w("LikedYouAdapter", "like " + like.getObjectId() + " not marked seen", e);
        }
    }

    @NonNull
    @Override
    public LikeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LikeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_liked_you, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LikeViewHolder holder, int position) {
        Like like = likes.get(position);
        // The cast expects from_user to come back as an AppUser; loadAvatar shows the placeholder
        // if its data is not fetched.
        AppUser liker = (AppUser) like.getParseObject("from_user");
        AppUtils.loadAvatar(liker, holder.photo);
        holder.name.setText(liker.getFullName());
        holder.itemView.setOnClickListener(v -> {
            // The flag is set locally before saving, so in memory the like stays seen even if the
            // save fails.
            like.put("seen", true);
            like.saveInBackground(new LikeSeenSaveCallback(like));
            // The tile's context is cast to Activity, so the list must be inflated from an
            // activity.
            ProfileNavigator.openProfile((Activity) v.getContext(), liker, false);
        });
    }

    @Override
    public int getItemCount() {
        return likes.size();
    }

    public static class LikeViewHolder extends RecyclerView.ViewHolder {
        public final ImageView photo;
        public final TextView name;

        public LikeViewHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.like_photo);
            name = view.findViewById(R.id.like_name);
        }
    }
}
