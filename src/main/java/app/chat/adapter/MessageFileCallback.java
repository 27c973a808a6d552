/*
 * Carries the adapter, view holder and message across an asynchronous Parse file fetch. When the
 * fetch completes, done passes the resulting file and error to MessagesAdapter.bindPhoto for that
 * same holder and message.
 */
package app.chat.adapter;

import com.parse.GetFileCallback;
import com.parse.ParseException;

import app.chat.model.Message;

import java.io.File;

public final class MessageFileCallback implements GetFileCallback {
    public final MessagesAdapter adapter;
    public final app.chat.adapter.MessagesAdapter.MessageViewHolder holder;
    public final Message message;

    public MessageFileCallback(MessagesAdapter adapter, app.chat.adapter.MessagesAdapter.MessageViewHolder holder, Message message) {
        this.adapter = adapter;
        this.holder = holder;
        this.message = message;
    }

    @Override
    public final void done(final File file, ParseException e) {
        adapter.bindPhoto(holder, message, file, e);
    }
}
