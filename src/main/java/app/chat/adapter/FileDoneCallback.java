package app.chat.adapter;

import com.parse.GetFileCallback;
import com.parse.ParseException;

import app.chat.model.Message;

import java.io.File;

/**
 * Bridges Parse's file download back to the adapter. It keeps the holder and message that asked
 * for the file so the result is bound to them.
 */
public final class FileDoneCallback implements GetFileCallback {
    public final MessagesAdapter owner;
    public final MessagesAdapter.MessageViewHolder entry;
    public final Message item;
    public FileDoneCallback(MessagesAdapter owner, MessagesAdapter.MessageViewHolder entry, Message item) {
        this.owner = owner;this.entry = entry;this.item = item;}
    /**
     * This passes the file and the error through unchanged. All handling happens in
     * bindPhotoChecked.
     */
    @Override
    public final void done(File file, ParseException exception) { owner.bindPhotoChecked(entry, item, file, exception); }
}
