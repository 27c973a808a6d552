/*
 * Models a Parse Connections row that links a fromUser to a toUser under a type such as MESSAGE or
 * FAVORITE. checkFavorite and checkMessage query against the current user with
 * getFirstInBackground, and the result passes through ConnectionQueryCallback or
 * BooleanQueryCallback into notifyFavorite or notifyBooleanResult, which turn a not-found error
 * into onEmpty or false. setLastMessage fills a row for the newest message and marks it unread.
 */
package app.chat.model;

import android.util.Log;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.List;

@ParseClassName("Connections")
public class Connection extends ParseObject {
    /**
     * Receives the outcome of a single-row lookup, and notifyFavorite calls exactly one of these
     * methods.
     */
    public interface ConnectionCallback {
        void onFound(Connection favorite);

        void onEmpty();

        void onError(ParseException e);
    }

    public interface BooleanCallback {
        void onResult(boolean found);

        void onError(ParseException e);
    }

    public Connection() {
        // With _Automatic, the Parse SDK takes the class name from the @ParseClassName annotation,
        // here Connections.
        super("_Automatic");
    }

    public static ParseQuery<Connection> getQuery () {
        return ParseQuery.getQuery(Connection.class);
    }

    /**
     * The MESSAGE row of what from sent to.
     */
    public static ParseQuery<Connection> messageRow(AppUser from, AppUser to) {
        // Matches one direction only, so a row sent from to to from is not returned.
        ParseQuery<Connection> query = getQuery();
        query.whereEqualTo("fromUser", from);
        query.whereEqualTo("toUser", to);
        query.whereEqualTo("type", "MESSAGE");
        return query;
    }

    /**
     * Makes this the row of the message from sent to, of the kind CHAT, IMAGE or CALL, unread.
     */
    public void setLastMessage(AppUser from, AppUser to, Message message, String messageType) {
        // Both pointers and plain id strings are stored, so each user and the message must already
        // be saved with an object id, or the Id fields hold null.
        setFromUser(from);
        setFromUserId(from.getObjectId());
        setToUser(to);
        setToUserId(to.getObjectId());
        setMessage(message);
        setMessageId(message.getObjectId());
        setMessageType(messageType);
        // Each new message marks the row unread again, whatever its earlier read state.
        setRead(false);
    }

    public static void notifyFavorite(ConnectionCallback callback,
                                      Connection connection, ParseException e) {
        // A null result calls onEmpty when nothing was found and onError on any other error.
        if (connection != null) callback.onFound(connection);
        else {
            Log.d("myapp", "favorite is null");
            // Reached only when connection is null, so e is assumed non-null here.
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND)
                callback.onEmpty();
            else callback.onError(e);
        }
    }

    public static void notifyBooleanResult(BooleanCallback callback,
                                           Connection connection, ParseException e) {
        // Not-found counts as a normal false answer; every other error goes to onError. Assumes e
        // is non-null whenever connection is null.
        if (connection != null) callback.onResult(true);
        else if (e.getCode() == ParseException.OBJECT_NOT_FOUND)
            callback.onResult(false);
        else callback.onError(e);
    }

    public static void checkFavorite(AppUser user, ConnectionCallback callback) {
        ParseQuery<Connection> query =
                Connection.getQuery();
        // The current user must be logged in and registered as an AppUser, or this cast fails.
        AppUser me = (AppUser) ParseUser.getCurrentUser();

        // Matches only a FAVORITE made by the current user toward user, not the reverse.
        query.whereEqualTo("fromUser", me);
        query.whereEqualTo("toUser", user);
        query.whereEqualTo("type", "FAVORITE");

        // Parse reports an empty result as OBJECT_NOT_FOUND, which notifyFavorite maps to onEmpty.
        query.getFirstInBackground(new ConnectionQueryCallback(callback));
    }

    public static void checkMessage(AppUser user, BooleanCallback callback) {
        AppUser me = (AppUser) ParseUser.getCurrentUser();

        ParseQuery<Connection> query =
                Connection.getQuery();
        ParseQuery<Connection> query2 =
                Connection.getQuery();

        query.whereEqualTo("fromUser", me);
        query.whereEqualTo("toUser", user);
        query.whereEqualTo("type", "MESSAGE");


        query2.whereEqualTo("fromUser", user);
        query2.whereEqualTo("toUser", me);
        query2.whereEqualTo("type", "MESSAGE");

        // A MESSAGE row in either direction counts, so the answer is true if either user has
        // messaged the other.
        List<ParseQuery<Connection>> queries = Arrays.asList(query2, query);
        ParseQuery<Connection> mainQuery = ParseQuery.or(queries);
        mainQuery.whereEqualTo("type", "MESSAGE");

        // A match gives true, and no match gives false through the not-found code; the callback
        // runs later, when the query completes.
        mainQuery.getFirstInBackground(new BooleanQueryCallback(callback));
    }

    public Call getCall() {
        // Gives null when the row has no call field.
        return (Call) getParseObject("call");
    }

    public String getType() {
        return getString("type");
    }
    public AppUser getFromUser() {
        return (AppUser) getParseObject("fromUser");
    }
    public AppUser getToUser() {
        return (AppUser) getParseObject("toUser");
    }
    /**
     * fromUser: who sent the last message, made the favourite or visited.
     */
    public AppUser getSender() {
        return getFromUser();
    }
    public AppUser getReceiver() {
        return getToUser();
    }
    public boolean isRead() {
        return getBoolean("read");
    }

    public void setCall(Call call) {
        put("call", call);
    }
    public void setType(String type) {
        put("type", type);
    }
    public void incrementCount() {
        // Parse applies the increment on the server at save, so increments from several clients
        // add up instead of overwriting each other, while setCount replaces the value.
        increment("count");
    }
    public void setCount(int count) {
        put("count", count);
    }
    public void setMessage(Message message) {
        // Attaching a message clears both hidden flags, so setLastMessage always leaves them
        // false.
        put("message", message);
        put("hiddenBySender", false);
        put("hiddenByReceiver", false);
    }
    public void setMessageId(String messageId) {
        put("messageId", messageId);
    }
    public void setMessageType(String messageType) {
        put("messageType", messageType);
    }
    public void setRead(boolean read) {
        put("read", read);
    }
    public void setText(String text) {
        put("text", text);
    }
    public void setFromUser(AppUser fromUser) {
        put("fromUser", fromUser);
    }
    public void setFromUserId(String fromUserId) {
        put("fromUserId", fromUserId);
    }
    public void setToUser(AppUser toUser) {
        put("toUser", toUser);
    }
    public void setToUserId(String toUserId) {
        put("toUserId", toUserId);
    }
}
