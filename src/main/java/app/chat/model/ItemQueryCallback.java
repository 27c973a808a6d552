package app.chat.model;

import com.parse.GetCallback;
import com.parse.ParseException;

/**
 * Forwards a Broadcast get result to Broadcast.notifyItemResult with the stored callback.
 */
public final class ItemQueryCallback implements GetCallback<Broadcast> {
    public final Broadcast.ItemCallback callback;

    public ItemQueryCallback(Broadcast.ItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(Broadcast parseUser, ParseException e) {
        Broadcast.notifyItemResult(callback, parseUser, e);
    }
}
