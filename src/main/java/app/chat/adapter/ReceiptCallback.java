/*
 * Receives the first Connection that matches a message. If that Connection is not yet read, it
 * marks it read, zeroes its count and saves it in the background; a null result ends with no
 * change.
 */
package app.chat.adapter;

import com.parse.GetCallback;
import com.parse.ParseException;

import app.chat.model.Connection;

public class ReceiptCallback implements GetCallback<Connection> {

    public ReceiptCallback(MessagesAdapter adapter) {
    }

    @Override
    public void done(Connection object, ParseException e) {
        if (object == null)
            return;
        if (!object.isRead()) {
            object.setRead(true);
            object.setCount(0);
            object.saveInBackground();
        }
    }
}
