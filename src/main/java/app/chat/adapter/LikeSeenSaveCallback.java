package app.chat.adapter;

import com.parse.ParseException;
import com.parse.SaveCallback;

import app.chat.model.Like;

/**
 * Passes the save result, with its possibly null exception, to LikedYouAdapter together with the
 * captured target.
 */
public final class LikeSeenSaveCallback implements SaveCallback {
    /**
     * Kept so that the log line for a failed save can name which like it was.
     */
    public final Like target;

    public LikeSeenSaveCallback(Like target) {
        this.target = target;
    }

    @Override
    public final void done(ParseException e) {
        LikedYouAdapter.onSaved(this.target, e);
    }
}
