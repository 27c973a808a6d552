/*
 * Binds a list of AppUser objects to avatar cells in a RecyclerView and loads each profile photo
 * through Glide behind a flat color placeholder. The cell of the signed-in user is special: its
 * add button and its tap action depend on whether that user's more-visits date still lies in the
 * future. Tapping any other user's cell opens that user's profile. The list and the activity are
 * held by reference and read again on every bind.
 */
package app.chat.adapter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mirorex.chatl.R;
import com.mirorex.chatl.app.Application;
import com.mirorex.chatl.home.payments.PaymentsActivity;
import com.mirorex.chatl.modules.circularimageview.RoundedImage;

import app.chat.model.AppUser;
import app.chat.util.AppUtils;
import app.chat.util.ProfileNavigator;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import app.common.view.helper.ContextHelper;

import java.util.Date;
import java.util.List;

public class NearbySpotlightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<AppUser> items;

    public Activity activity;

    public NearbySpotlightAdapter(Activity activity, List<AppUser> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SpotlightViewHolder viewHolder = (SpotlightViewHolder) holder;
        AppUser user = items.get(position);
        RoundedImage photo = viewHolder.photo;
        // A new placeholder is built on every bind, and the same color stands in while the photo
        // loads and when loading fails.
        ColorDrawable placeholder = new ColorDrawable(ContextCompat.getColor(activity, R.color.highlight_light_ripple));
        // No photo at the avatar position falls back to the plain placeholder.
        if (user.getProfilePhoto() != null) {
            Glide.with(Application.getInstance().getApplicationContext())
                    .load(user.getProfilePhoto().getUrl())
                    .placeholder(placeholder)
                    .centerCrop()
                    .error(placeholder)
                    .into(photo);
        } else {
            // Loading the placeholder through Glide, rather than setting it on the view directly,
            // also replaces any photo request still pending on this recycled view.
            Glide.with(Application.getInstance().getApplicationContext())
                    .load(placeholder)
                    .into(photo);
        }
        // The current user is fetched on every bind to decide whether this cell is the signed-in
        // user; only that cell can ever show the add button.
        if (user.getObjectId().equals(AppUser.getCurrentUserAndRefresh().getObjectId())) {
            // Example: a more-visits date one hour from now hides the button, while a null or past
            // date shows it.
            if (user.getMoreVisitsDate() != null && new Date().before(user.getMoreVisitsDate())) {
                viewHolder.addButton.setVisibility(View.GONE);
            } else {
                viewHolder.addButton.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.addButton.setVisibility(View.GONE);
        }

        // The listener captures this position's user, so rebinding a recycled holder replaces it
        // with the new user's handler.
        viewHolder.photo.setOnClickListener(view -> {

            // The ownership and date checks run again at tap time, so the action follows the state
            // when tapped rather than when bound.
            if (user.getObjectId().equals(AppUser.getCurrentUserAndRefresh().getObjectId())) {
                if (user.getMoreVisitsDate() != null && new Date().before(user.getMoreVisitsDate())) {
                    // Only the signed-in user's own profile, and only while the period is active,
                    // opens with the true flag; other users' profiles get false.
                    ProfileNavigator.openProfile(activity, user, true);
                } else if (user.getCredit() >= 100) {
                    // With 100 or more credits a credits dialog for GET_MORE_VISITS is shown; with
                    // fewer, for example 99, the payments screen opens with the more-visits type.
                    AppUtils.showCreditsDialog(activity, "GET_MORE_VISITS");
                } else {
                    AppUtils.startActivityWithExtra(activity, PaymentsActivity.class, PaymentsActivity.paymentTypeExtra, PaymentsActivity.MORE_VISITS_TYPE);
                }
            } else {
                ProfileNavigator.openProfile(activity, user, false);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        // Every cell uses the same layout, so viewType is ignored.
        View root = ContextHelper.inflate(group, R.layout.spotlight_add_user_view, group, false);
        return new SpotlightViewHolder(root);
    }

    /**
     * An inner class, so each holder keeps a reference to the adapter; it caches the avatar image
     * and the add-button frame found by id.
     */
    public class SpotlightViewHolder extends RecyclerView.ViewHolder {
        public RoundedImage photo;
        public FrameLayout addButton;

        public SpotlightViewHolder(View root) {
            super(root);
            photo = root.findViewById(R.id.spotlightProfilePhoto);
            addButton = root.findViewById(R.id.add_btn);
        }
    }
}
