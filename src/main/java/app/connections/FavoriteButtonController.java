package app.connections;

import com.mirorex.chatl.R;
import com.mirorex.chatl.home.connections.ChatActivity;
import com.parse.ParseException;

import view.support.TimeFormatter;

import app.chat.model.Connection;

/**
 * Toggles the favorite button between add and remove depending on whether a FAVORITE Connection
 * exists.
 */
public class FavoriteButtonController implements Connection.ConnectionCallback {

    public final ChatActivity activity;

    public FavoriteButtonController(ChatActivity chatActivity) {
        activity = chatActivity;
    }


    /**
     * On lookup error the button stays disabled, so the user cannot add a duplicate favorite.
     */
    @Override
    public void onError(ParseException e) {
        activity.favoriteButton.setEnabled(false);
    }


    @Override
    public void onEmpty() {
        activity.favoriteButton.setEnabled(true);
        activity.favoriteButton.setImageResource(R.drawable.ic_profile_favorite);
        // The icon switches before the save completes; the button stays disabled until the lookup
        // after the save sets it up again.
        activity.favoriteButton.setOnClickListener(v->{
            activity.favoriteButton.setEnabled(false);
            activity.favoriteButton.setImageResource(R.drawable.ic_profile_favorite_added);
            Connection connection =new Connection();
            connection.setFromUser(activity.currentUser);
            connection.setToUser(activity.peerUser);
            connection.setType("FAVORITE");
            connection.saveInBackground(new FavoriteSaveCallback(this));
        });
    }

    @Override
    public void onFound(Connection connection) {
        activity.favoriteButton.setEnabled(true);
        activity.favoriteButton.setImageResource(R.drawable.ic_profile_favorite_added);
        // Deletion is deferred with deleteEventually, so it can complete after the activity is
        // gone. The button goes back to the add state at once, so the next tap adds it again.
        activity.favoriteButton.setOnClickListener(v->{
            connection.deleteEventually();
            onEmpty();
        });
    }

    /**
     * The peer is told only after a successful save, never on error. The lookup then sets the
     * button up again for the saved (or, on error, missing) favorite.
     */
    public void notifyFavorited(ParseException e) {
        if (e==null) {
            TimeFormatter.sendPush(activity.currentUser,activity.peerUser, "FAVORITED_YOU",null);

        }
        Connection.checkFavorite(activity.peerUser, this);
    }
}
