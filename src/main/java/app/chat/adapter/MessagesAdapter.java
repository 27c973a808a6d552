/*
 * Renders a chat as a newest-first list of messages, each shown as text, a call summary or a
 * photo. getItemViewType splits rows by whether the current user sent them, and onCreateViewHolder
 * and onBindViewHolder pick the layout and content from that type. Photos load asynchronously: a
 * Parse file fetch reports back through a callback that ends in bindPhoto, which hides the
 * progress bar and sets the tap action. Binding a received message also marks it and its
 * Connection read on the server. addMessage and onFileUploaded change or refresh the shared list
 * on the UI thread.
 */
package app.chat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirorex.chatl.R;
import com.mirorex.chatl.home.profile.PhotoViewerActivity;
import com.mirorex.chatl.modules.circularimageview.RoundedImage;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.vanniktech.emoji.EmojiTextView;

import app.chat.model.AppUser;
import app.chat.model.Connection;
import app.chat.model.Message;
import app.chat.util.AppUtils;
import view.support.TimeFormatter;

import java.io.File;
import java.util.List;

@SuppressWarnings("ALL")
public class MessagesAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, so inserts made here are visible to the caller. Every adapter position
     * indexes straight into this list.
     */
    public List<Message> messages;
    /**
     * Supplies strings and drawables, posts work to the UI thread and launches the photo viewer.
     */
    public Activity activity;

    public MessagesAdapter(Activity activity, List<Message> messages) {
        this.messages = messages;
        this.activity = activity;
    }

    /**
     * The sent and received layouts both bind into this one holder type, so each ID is looked up
     * in whichever layout was inflated.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public EmojiTextView messageText;
        public TextView timeText, statusText;
        public ProgressBar progressBar;
        public RelativeLayout imageLayout;
        public RoundedImage photoImage;

        public MessageViewHolder(View view) {
            super(view);
            messageText = view.findViewById(R.id.text_message_body);
            timeText = view.findViewById(R.id.text_message_time);
            statusText = view.findViewById(R.id.status_messages);

            progressBar = view.findViewById(R.id.chatMessage_photo_loading);
            imageLayout = view.findViewById(R.id.image_lyt);
            photoImage = view.findViewById(R.id.chatMessage_photo_image);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);
        // Comparing object IDs makes 1 mean sent by the current user and 0 mean received. These
        // are the only two types that onCreateViewHolder handles.
        if (message.getFromUserId().equals(AppUser.getCurrentUserAndRefresh().getObjectId())) {
            // If the current user is the sender of the message
            return 1;
        } else {
            // If some other user sent the message
            return 0;
        }
    }

    // Add a message at the top of the list and scroll to it
    @SuppressLint("NotifyDataSetChanged")
    public void addMessage(Message message, RecyclerView recyclerView) {
        // The insert, notify and scroll run together on the UI thread, so this may be called
        // from a background callback. Inserting at index 0 keeps the newest-first order that
        // scrolling to position 0 relies on.
        activity.runOnUiThread(() -> {
            messages.add(0, message);
            notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
        });
    }

    @SuppressLint("NotifyDataSetChanged")
    public void onFileUploaded(final Message message) {
        final int count = messages.size();
        for (int i = 0; i < count; i++) {
            final Message current = messages.get(i);
            // Matching needs non-null object IDs on both sides, so null entries are skipped and a
            // message not yet saved to the server never matches.
            if (current != null && current.getObjectId() != null && message != null && message.getObjectId() != null && current.getObjectId().equals(message.getObjectId())) {
                // The flag is set and saved only once. A match that is already marked uploaded
                // still triggers the refresh below without another save.
                if (current.isMessageFile() && !current.isFileUploaded()) {
                    current.setFileUploaded(true);
                    current.saveInBackground();
                }
                // Posting the notify to the UI thread lets this method be called from any thread.
                // The full refresh rebinds the sent photo row so it moves from the local preview
                // to fetching the uploaded file.
                activity.runOnUiThread(() -> notifyDataSetChanged());
            }
        }
    }

    /**
     * Runs when a photo fetch finishes, through MessageFileCallback. A local file with a non-empty
     * path is preferred over the message's remote URL.
     */
    public void bindPhoto(MessagesAdapter.MessageViewHolder holder, Message message, File file, ParseException e) {

        if (file != null && !file.getPath().isEmpty()) {
            AppUtils.loadImage(file.getPath(), holder.photoImage);
        } else {
            AppUtils.loadImage(message.getMessageFile().getUrl(), holder.photoImage);
        }

        // Hiding the bar here ends the loading state that onBindViewHolder set before it started
        // the fetch.
        holder.progressBar.setVisibility(View.GONE);
        // The flags are checked when the tap happens, not at bind time. A photo still marked not
        // uploaded therefore opens nothing.
        holder.imageLayout.setOnClickListener(v -> {
            if (!message.isMessageFile() || !message.isFileUploaded())
                return;
            // Fall back to the remote file when the download gave no local copy
            String path = file != null ? file.getPath() : message.getMessageFile().getUrl();
            AppUtils.startActivityWithExtra(activity, PhotoViewerActivity.class, "imageUrl", path);
        });
    }

    /**
     * Follows the same steps as bindPhoto. The difference is that a file whose getPath is null
     * also falls back to the remote URL instead of reaching isEmpty.
     */
    public void bindPhotoChecked(MessagesAdapter.MessageViewHolder holder, Message message, File file, ParseException e) {

        if (file != null && file.getPath() != null && !file.getPath().isEmpty()){
            AppUtils.loadImage(file.getPath(), holder.photoImage);
        } else {
            AppUtils.loadImage(message.getMessageFile().getUrl(), holder.photoImage);
        }

        holder.progressBar.setVisibility(View.GONE);
        holder.imageLayout.setOnClickListener(v -> {
            if (!message.isMessageFile() || !message.isFileUploaded())
                return;
            // Fall back to the remote file when the download gave no local copy
            String path = file != null ? file.getPath() : message.getMessageFile().getUrl();
            AppUtils.startActivityWithExtra(activity, PhotoViewerActivity.class, "imageUrl", path);
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        MessageViewHolder viewHolder = null;
        // getItemViewType yields only 0 or 1, so every row gets either the received or the sent
        // layout.
        switch (viewType) {
            case 0:
                View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_received, parent, false);
                viewHolder = new MessageViewHolder(contactView);
                break;
            case 1:
                contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_sent, parent, false);
                viewHolder = new MessageViewHolder(contactView);
                break;
        }

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MessageViewHolder viewHolder = (MessageViewHolder) holder;
        final Message message = messages.get(position);
        // The type is recomputed with the same comparison used for inflation, so the branch taken
        // always matches the layout this holder was built from.
        switch (getItemViewType(position)) {
            case 0:
                // A received message counts as a photo whenever a file is attached; the upload
                // flag that sent messages check is not consulted here.
                if (message.getMessageFile() != null) {
                    viewHolder.messageText.setVisibility(View.GONE);
                    viewHolder.imageLayout.setVisibility(View.VISIBLE);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    // The progress lambda moves the bar as the download proceeds. The completion
                    // callback is given this adapter, holder and message.
                    message.getMessageFile().getFileInBackground(new FileDoneCallback(this, viewHolder, message), percentDone -> viewHolder.progressBar.setProgress(percentDone));
                } else if (message.getCall() != null) {
                    viewHolder.imageLayout.setVisibility(View.GONE);
                    viewHolder.messageText.setVisibility(View.VISIBLE);
                    viewHolder.messageText.setBackground(activity.getResources().getDrawable(R.drawable.bubble_left_rect_call));
                    // An accepted call shows its duration in black. An unaccepted call is worded
                    // as missed and shown in red.
                    if (message.getCall().isAccepted()) {
                        if (message.getCall().isVoiceCall()) {
                            // A received call's wording names its caller, the sender.
                            viewHolder.messageText.setText(String.format(activity.getString(R.string.calls_callee_user_voice),
                                    message.getFromUser().getFirstName(), message.getCall().getDuration()));
                        } else {
                            viewHolder.messageText.setText(String.format(activity.getString(R.string.calls_callee_user),
                                    message.getFromUser().getFirstName(), message.getCall().getDuration()));
                        }
                        viewHolder.messageText.setTextColor(Color.BLACK);
                    } else {
                        viewHolder.messageText.setText(String.format(activity.getString(R.string.calls_callee_missed_user),
                                message.getFromUser().getFirstName()));
                        viewHolder.messageText.setTextColor(Color.RED);
                    }
                } else {
                    if (message.getMessage() != null && !message.getMessage().isEmpty()) {
                        viewHolder.imageLayout.setVisibility(View.GONE);
                        viewHolder.messageText.setVisibility(View.VISIBLE);
                        viewHolder.messageText.setBackground(activity.getResources().getDrawable(R.drawable.bubble_left_rect));
                        viewHolder.messageText.setText(message.getMessage());
                        viewHolder.messageText.setTextColor(Color.BLACK);
                    }
                }
                // Call rows format their timestamp with getCallTime; text and photo rows use
                // getMessageTime.
                if (message.getCall() == null) {
                    viewHolder.timeText.setText(TimeFormatter.getMessageTime(message.getCreatedAt().getTime()));
                } else {
                    viewHolder.timeText.setText(TimeFormatter.getCallTime(message.getCreatedAt().getTime()));
                }

                // Showing a received message counts as it being read. The first bind sets the flag
                // and saves it, and later binds skip the save.
                if(!message.isRead()){
                    message.setRead(true);
                    message.saveInBackground();
                }

                // Finds the first Connection whose messageId matches this message, and
                // ReceiptCallback clears it. The query is issued on every bind of a received row,
                // not only the first.
                ParseQuery<Connection> connQuery = Connection.getQuery();

                connQuery.whereEqualTo("messageId", message.getObjectId());

                connQuery.getFirstInBackground(new ReceiptCallback(this));

                break;
            case 1:
                // Sent photos go through two phases. Before upload, the local file is shown with
                // the bar visible. After onFileUploaded sets the flag and refreshes, the uploaded
                // file is fetched as in the received case.
                if (message.isMessageFile()) {
                    if (!message.isFileUploaded()) {
                        viewHolder.messageText.setVisibility(View.GONE);
                        viewHolder.imageLayout.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        // Nothing on this path hides the bar. It stays visible until a later bind
                        // takes the uploaded branch and bindPhoto runs.
                        AppUtils.loadImage(message.getLocalPhotoPath(), viewHolder.photoImage);
                    } else {
                        if (message.getMessageFile() != null) {
                            viewHolder.messageText.setVisibility(View.GONE);
                            viewHolder.imageLayout.setVisibility(View.VISIBLE);
                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                            message.getMessageFile().getFileInBackground(new MessageFileCallback(this, viewHolder, message), percentDone -> viewHolder.progressBar.setProgress(percentDone));
                        }
                    }
                } else if (message.getCall() != null) {

                    viewHolder.imageLayout.setVisibility(View.GONE);
                    viewHolder.messageText.setVisibility(View.VISIBLE);
                    // For sent calls the wording names the recipient through getToUser, where the
                    // received branch names the sender.
                    viewHolder.messageText.setBackground(activity.getResources().getDrawable(R.drawable.bubble_right_rect_call));
                    if (message.getCall().isAccepted()) {
                        if (message.getCall().isVoiceCall()) {
                            viewHolder.messageText.setText(String.format(activity.getString(R.string.calls_caller_user_voice),
                                    message.getToUser().getFirstName(), message.getCall().getDuration()));
                        } else {
                            viewHolder.messageText.setText(String.format(activity.getString(R.string.calls_caller_user),
                                    message.getToUser().getFirstName(), message.getCall().getDuration()));
                        }
                        viewHolder.messageText.setTextColor(Color.BLACK);
                    } else {
                        viewHolder.messageText.setText(String.format(activity.getString(R.string.calls_caller_missed_user),
                                message.getToUser().getFirstName()));
                        viewHolder.messageText.setTextColor(Color.RED);
                    }
                } else {
                    if (message.getMessage() != null && !message.getMessage().isEmpty()) {
                        viewHolder.imageLayout.setVisibility(View.GONE);
                        viewHolder.messageText.setVisibility(View.VISIBLE);
                        viewHolder.messageText.setBackground(activity.getResources().getDrawable(R.drawable.bubble_right_rect));
                        viewHolder.messageText.setText(message.getMessage());
                        // The user's own text is white on the right-hand bubble, while received
                        // text is black.
                        viewHolder.messageText.setTextColor(Color.WHITE);
                    }
                }

                // A null createdAt means the message has not been saved yet. A text or photo row
                // then shows the sending label, and a call row gets no status text.
                if (message.getCreatedAt() == null) {
                    if (message.getCall() == null) {
                        viewHolder.statusText.setText(activity.getString(R.string.message_sending));
                    }
                } else {
                    if (message.getCall() == null) {
                        // Once the message is saved, isRead chooses between the seen and delivered
                        // formats, both filled with the message time. Case 0 is where isRead gets
                        // set, when a received message is bound.
                        if (message.isRead()) {
                            viewHolder.statusText.setText(String.format(activity.getString(R.string.message_seen_format),
                                    TimeFormatter.getMessageTime(message.getCreatedAt().getTime())));
                        } else {
                            viewHolder.statusText.setText(String.format(activity.getString(R.string.message_delivered_format),
                                    TimeFormatter.getMessageTime(message.getCreatedAt().getTime())));
                        }
                    } else {
                        // A call row's status shows only the call time.
                        viewHolder.statusText.setText(TimeFormatter.getCallTime(message.getCreatedAt().getTime()));
                    }
                }
                break;
        }
    }
}
