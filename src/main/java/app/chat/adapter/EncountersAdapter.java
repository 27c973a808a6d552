/*
 * Shows candidate users as cards in a swipeable stack. Each card has a photo, a name with an age
 * when a birthday is set, a formatted location, and like and dislike buttons. The buttons don't
 * change any data. They store a slide animation in the presenter's cardLayoutManager settings and
 * call swipe() on its cardStack, so the swipe handling in the controller does the rest. Tapping
 * the photo opens the user's photos with the presenter's activity as context.
 */
package app.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirorex.chatl.R;

import app.chat.model.AppUser;
import app.chat.util.AppUtils;
import app.swipe.SlideAnimation;
import app.swipe.SlideDirection;
import app.swipe.SlideSpeed;
import app.ui.location.EncountersController;

import java.util.List;

public class EncountersAdapter extends RecyclerView.Adapter {

    public class EncountersViewHolder extends RecyclerView.ViewHolder {
        public ImageView photo;
        public ImageView likeButton;
        public ImageView dislikeButton;
        public TextView nameAndAge;
        public TextView location;

        public EncountersViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.profilePhoto);
            nameAndAge = itemView.findViewById(R.id.nameAndAge);
            location = itemView.findViewById(R.id.location);
            dislikeButton = itemView.findViewById(R.id.dislikeBtn);
            likeButton = itemView.findViewById(R.id.likeBtn);
        }
    }

    public List<AppUser> encounters;
    public EncountersController presenter;

    public EncountersAdapter(List<AppUser> encounters, EncountersController presenter) {
        this.encounters = encounters;
        this.presenter = presenter;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_encounters, viewGroup, false);
        return new EncountersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        EncountersViewHolder viewHolder = (EncountersViewHolder) holder;
        AppUser match = encounters.get(i);
        AppUtils.loadAvatar(match, viewHolder.photo);
        // With a birthday, the "%s, %s" format adds the age after the full name, so an age of 27
        // shows as the name followed by ", 27". Without a birthday, only the full name is shown.
        if (match.getBirthday() != null)
            viewHolder.nameAndAge.setText(String.format("%s, %s", match.getFullName(), AppUtils.getAge(match.getBirthday())));
        else
            viewHolder.nameAndAge.setText(match.getFullName());
        viewHolder.location.setText(AppUtils.formatLocation(match));
        viewHolder.photo.setOnClickListener(v -> {
            // The photo viewer opens only when the user has at least one photo, starting at the
            // profile photo.
            if (match.getPhotos().size() > 0)
                AppUtils.openPhotos(presenter.getActivity(), match, match.getProfilePhoto());
        });
        // These handlers take no position or user, so they never tell the stack which card's
        // button was pressed; they act only through presenter.cardStack.
        viewHolder.likeButton.setOnClickListener(this::onLikeClicked);
        viewHolder.dislikeButton.setOnClickListener(this::onDislikeClicked);
    }

    /**
     * The like button slides right and dislike slides left. The animation must be stored in the
     * shared settings before swipe() is called, and each press replaces the animation the previous
     * one stored.
     */
    public void onLikeClicked(View v) {
        SlideAnimation animation = new SlideAnimation(SlideDirection.Right, SlideSpeed.Slow.duration, new AccelerateInterpolator(), null);
        presenter.cardLayoutManager.settings.swipeAnimation = animation;
        presenter.cardStack.swipe();
    }

    public void onDislikeClicked(View v) {
        SlideAnimation animation = new SlideAnimation(SlideDirection.Left, SlideSpeed.Slow.duration, new AccelerateInterpolator(), null);
        presenter.cardLayoutManager.settings.swipeAnimation = animation;
        presenter.cardStack.swipe();
    }

    @Override
    public int getItemCount() {
        return encounters.size();
    }
}
