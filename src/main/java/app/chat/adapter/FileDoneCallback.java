/*
 * Adapts a Parse file download to MessagesAdapter: when done is called, it passes the file or the
 * exception, plus the holder and message captured at construction, to bindPhotoChecked.
 */
package app.chat.adapter;

import com.parse.GetFileCallback;
import com.parse.ParseException;

import app.chat.model.Message;

import java.io.File;

public final class FileDoneCallback implements GetFileCallback {
    public final MessagesAdapter adapter;
    public final MessagesAdapter.MessageViewHolder holder;
    public final Message message;
    public FileDoneCallback(MessagesAdapter adapter, MessagesAdapter.MessageViewHolder holder, Message message) {
        this.adapter = adapter;this.holder = holder;this.message = message;}
    @Override
    public final void done(File file, ParseException exception) { adapter.bindPhotoChecked(holder, message, file, exception); }
}
