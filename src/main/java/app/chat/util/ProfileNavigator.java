package app.chat.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.mirorex.chatl.R;
import com.mirorex.chatl.home.profile.EditProfileActivity;
import com.mirorex.chatl.home.profile.UserProfileActivity;
import com.parse.ParseException;
import com.parse.ParseQuery;

import app.chat.model.AppUser;
import app.chat.model.Connection;
import app.chat.model.Message;
import view.support.TimeFormatter;

/**
 * Static helpers for what one user does with another's profile.
 */
public final class ProfileNavigator {
    private ProfileNavigator() {
    }

    /**
     * Opens another user's profile, or the own one to edit.
     */
    public static void openProfile(Activity activity, AppUser user, boolean own) {
        if (own) {
            activity.startActivity(new Intent(activity, EditProfileActivity.class));
        } else {
            activity.startActivity(new Intent(activity, UserProfileActivity.class).putExtra(UserProfileActivity.EXTRA_USER, user));
        }
    }

    /**
     * Starts the chat with a first message, then opens it; the button is off while it is sent.
     */
    public static void sendMessage(Activity activity, Button button, AppUser from, AppUser to, String text) {
        // The button stays off so a second tap cannot send twice. It comes back only on failure,
        // since success leaves the screen.
        button.setEnabled(false);
        Message message = Message.between(from, to);
        message.setMessage(text);
        message.saveInBackground(e -> {
            if (e != null) {
                button.setEnabled(true);
                AppUtils.showMessage(activity, activity.getString(R.string.error_ocurred), true);
                return;
            }
            // The connection is written only after the message is saved, so it never points to an
            // unsaved message.
            Connection connection = new Connection();
            connection.setLastMessage(from, to, message, "CHAT");
            connection.setType("MESSAGE");
            connection.setText(text);
            connection.setCount(1);
            // The chat opens whether or not this save succeeds.
            connection.saveInBackground(error -> AppUtils.openChat(activity, to));
        });
    }

    /**
     * Makes user a favourite of me unless it already is.
     */
    public static void addFavorite(AppUser me, AppUser user) {
        ParseQuery<Connection> query = Connection.getQuery();
        query.whereEqualTo("fromUser", me);
        query.whereEqualTo("toUser", user);
        query.whereEqualTo("type", "FAVORITE");
        query.getFirstInBackground(new PairLoadCallback(me, user));
    }

    /**
     * The lookup of addFavorite: with no FAVORITE row yet, one is saved and the other user told.
     */
    public static void checkFavorite(AppUser me, AppUser user, Connection favorite, ParseException e) {
        // Only the "no such row" answer creates a favourite. Any other error, such as a network
        // one, saves nothing, so a failed lookup cannot add a duplicate row.
        if (favorite == null && e != null && e.getCode() == ParseException.OBJECT_NOT_FOUND) {
            Connection connection = new Connection();
            connection.setFromUser(me);
            connection.setToUser(user);
            connection.setType("FAVORITE");
            connection.saveInBackground(error -> {
                if (error == null) {
                    // The push goes out only once the row is saved.
                    TimeFormatter.sendPush(me, user, "FAVORITED_YOU", null);
                }
            });
        }
    }
}
