package app.chat.util;

import com.parse.ParseException;
import com.parse.ParseQuery;

import app.chat.model.AppUser;
import app.chat.model.Connection;
import view.support.TimeFormatter;

/**
 * Static helpers for what one user does with another's profile.
 */
public final class ProfileNavigator {
    private ProfileNavigator() {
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
        if (favorite == null && e != null && e.getCode() == ParseException.OBJECT_NOT_FOUND) {
            Connection connection = new Connection();
            connection.setFromUser(me);
            connection.setToUser(user);
            connection.setType("FAVORITE");
            connection.saveInBackground(error -> {
                if (error == null) {
                    TimeFormatter.sendPush(me, user, "FAVORITED_YOU", null);
                }
            });
        }
    }
}
