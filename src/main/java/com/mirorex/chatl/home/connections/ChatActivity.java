/*
 * Shows and sends the messages between the signed-in user and one peer. It loads the newest 100
 * messages, sent or received, into a reversed list. New text or photo messages are shown at once
 * and then saved. After each save, a push goes to the peer and the pair's MESSAGE row in
 * Connections is updated. Row updates run one at a time, in send order, through pendingMessages
 * and savedMessages. Each update first looks for this user's own row, then the peer's row, and
 * otherwise creates a new one; every path ends in nextRow. The screen also offers a photo strip,
 * camera and gallery picks, voice and video calls, and a favourite button.
 */
package com.mirorex.chatl.home.connections;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirorex.chatl.R;
import com.mirorex.chatl.app.Application;
import com.mirorex.chatl.home.calls.CallActivity;
import com.mirorex.chatl.home.calls.VoiceCallActivity;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.chat.adapter.MessagesAdapter;
import app.chat.core.helper.camera.CameraHelper;
import app.chat.core.model.gallery.ChatOption;
import app.chat.model.AppUser;
import app.chat.model.Connection;
import app.chat.model.Message;
import app.chat.util.AppUtils;
import app.chat.util.ButtonEnabledTextWatcher;
import app.connections.ChatConnectCallback;
import app.connections.ConnectionsLoadCallback;
import app.connections.FavoriteButtonController;
import app.permissions.core.PermissionManager;
import app.photos.ChatPhotoAdapter;
import view.support.TimeFormatter;

/**
 * The chat between the signed-in user and the user in extra "userObject": the messages, newest at
 * the bottom, text and photos to send, the favourite button and the call actions. Each sent
 * message also updates the pair's MESSAGE row of "Connections", which the conversation list shows.
 */
public class ChatActivity extends AppCompatActivity {
    public static final String EXTRA_USER = "userObject";
    /**
     * Request codes for the camera and the gallery. onActivityResult tells the two results apart
     * by these codes.
     */
    public static final int REQUEST_CAMERA = 64;
    public static final int REQUEST_GALLERY = 1003;
    public static final int MESSAGE_LIMIT = 100;
    /**
     * Device photos shown after the two tiles, so the strip holds at most 22 options.
     */
    public static final int RECENT_PHOTOS = 20;

    public AppUser currentUser;
    public AppUser peerUser;
    public ImageView favoriteButton;
    public CameraHelper cameraHelper;
    public RecyclerView messagesRecycler;
    public RecyclerView photosRecycler;
    public EditText messageInput;
    public ImageButton sendButton;
    public MessagesAdapter messagesAdapter;
    public final List<Message> messages = new ArrayList<>();
    /**
     * The sent messages whose MESSAGE row is still to update, in the order they were sent. The
     * first is in progress once it is saved; one at a time, so quick sends find the same row and
     * the row ends with the last one, whichever save ends first.
     */
    public final ArrayDeque<Message> pendingMessages = new ArrayDeque<>();
    /**
     * Pending messages whose save has succeeded. nextRow uses this set to decide whether the next
     * message in the queue can start its row update at once.
     */
    public final Set<Message> savedMessages = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        currentUser = (AppUser) ParseUser.getCurrentUser();
        peerUser = getIntent().getParcelableExtra(EXTRA_USER);
        cameraHelper = new CameraHelper(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(peerUser.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.chat_voice_call).setOnClickListener(v -> call(VoiceCallActivity.class));
        findViewById(R.id.chat_video_call).setOnClickListener(v -> call(CallActivity.class));
        favoriteButton = findViewById(R.id.chat_favorite);
        // Disabled until the favourite check has answered.
        favoriteButton.setEnabled(false);
        Connection.checkFavorite(peerUser, new FavoriteButtonController(this));

        messagesRecycler = findViewById(R.id.chat_messages);
        // Reverse layout puts the list's first entry at the bottom. Messages are loaded newest
        // first, so the newest message is shown last.
        messagesRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, true));
        messagesAdapter = new MessagesAdapter(this, messages);
        messagesRecycler.setAdapter(messagesAdapter);

        photosRecycler = findViewById(R.id.chat_photos);
        photosRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Set first with the tiles only (unless the permission is already held), then set again
        // once the storage permission is granted so the device photos appear.
        photosRecycler.setAdapter(new ChatPhotoAdapter(this, photoOptions()));
        PermissionManager.instance.attach(this);
        PermissionManager.instance.request(new PermissionManager.DefaultPermissionCallback() {
            @Override
            public void onPermissionResult(PermissionManager.PermissionResult result) {
                if (result.isGranted()) {
                    photosRecycler.setAdapter(new ChatPhotoAdapter(ChatActivity.this, photoOptions()));
                }
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
        findViewById(R.id.chat_photo_button).setOnClickListener(v -> photosRecycler.setVisibility(
                photosRecycler.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));

        messageInput = findViewById(R.id.chat_input);
        sendButton = findViewById(R.id.chat_send);
        sendButton.setEnabled(false);
        messageInput.addTextChangedListener(new ButtonEnabledTextWatcher(sendButton));
        sendButton.setOnClickListener(v -> sendText());

        loadMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records app-wide which chat is open. The flags are cleared on pause, so they only hold
        // while this screen is in front.
        Application.getInstance().chatScreenOpen = true;
        Application.getInstance().chatWithUserId = peerUser.getObjectId();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Application.getInstance().chatScreenOpen = false;
        Application.getInstance().chatWithUserId = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on so that the callbacks requested in onCreate get called.
        PermissionManager.instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void call(Class<? extends VoiceCallActivity> screen) {
        // No incoming extra is given, so the call screen starts as an outgoing call.
        startActivity(new Intent(this, screen).putExtra(VoiceCallActivity.EXTRA_PEER, peerUser));
    }

    public void loadMessages() {
        ParseQuery<Message> sent = Message.getQuery();
        sent.whereEqualTo("fromUser", currentUser);
        sent.whereEqualTo("toUser", peerUser);
        ParseQuery<Message> received = Message.getQuery();
        received.whereEqualTo("fromUser", peerUser);
        received.whereEqualTo("toUser", currentUser);
        // Either direction between the two users. "call" is included so call messages arrive with
        // their Call object loaded.
        ParseQuery<Message> query = ParseQuery.or(Arrays.asList(sent, received));
        query.include("call");
        query.orderByDescending("createdAt");
        query.setLimit(MESSAGE_LIMIT);
        query.findInBackground((list, e) -> {
            if (e == null) {
                // Messages sent since the query ran are not in its answer: they stay on top.
                Date newest = list.isEmpty() ? null : list.get(0).getCreatedAt();
                // Messages without a creation time are never removed. When the answer is empty,
                // nothing is removed. Messages loaded at or before the newest loaded time are
                // removed because the loaded list holds them again. For example, if the newest
                // loaded message has time t, a local message at t is removed and one at t+1 stays.
                messages.removeIf(m -> m.getCreatedAt() != null && newest != null && !m.getCreatedAt().after(newest));
                messages.addAll(list);
                messagesAdapter.notifyDataSetChanged();
            } else {
                AppUtils.showMessage(this, getString(R.string.error_ocurred), true);
            }
        });
    }

    /**
     * The camera and gallery tiles, then the newest photos of the device.
     */
    public ArrayList<ChatOption> photoOptions() {
        ArrayList<ChatOption> options = new ArrayList<>();
        options.add(new ChatOption("camera"));
        options.add(new ChatOption("gallery"));
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Newest images first. try-with-resources closes the cursor. A null cursor leaves only
            // the two tiles.
            try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                // The size check counts the two tiles, so at most 20 photos are added.
                while (cursor != null && cursor.moveToNext() && options.size() < RECENT_PHOTOS + 2) {
                    options.add(new ChatOption(cursor.getString(0)));
                }
            }
        }
        return options;
    }

    public Message newMessage() {
        return Message.between(currentUser, peerUser);
    }

    public void sendText() {
        Message message = newMessage();
        message.setMessage(messageInput.getText().toString());
        // The input is cleared before the save runs, so a failed send does not put the text back.
        messageInput.setText("");
        send(message);
    }

    /**
     * A photo from the strip, the camera (a file path) or the gallery (a content URI).
     */
    public void onPhotoSelected(boolean isLocalFile, String value) {
        photosRecycler.setVisibility(View.GONE);
        // A local file path is turned into a file URI. Anything else, such as a camera or gallery
        // result, is parsed as a URI string.
        Uri uri = isLocalFile ? Uri.fromFile(new File(value)) : Uri.parse(value);
        byte[] data = AppUtils.readBytes(this, uri);
        // Unreadable data sends nothing. The strip is already closed by this point.
        if (data == null) {
            return;
        }
        Message message = newMessage();
        message.setIsMessageFile(true);
        message.localPhotoPath = value;
        message.put("messageFile", new ParseFile("photo.jpg", data));
        send(message);
    }

    /**
     * Shows the message as sending at once; saving uploads its photo first.
     */
    public void send(Message message) {
        // The message is shown before it is saved.
        messagesAdapter.addMessage(message, messagesRecycler);
        // Added to the queue at once, so the row updates follow send order even when the saves
        // finish out of order.
        pendingMessages.add(message);
        message.saveInBackground(e -> {
            if (e != null) {
                AppUtils.showMessage(this, getString(R.string.error_ocurred), true);
                // A failed message at the head hands over to the next one. A failed message
                // elsewhere just leaves the queue.
                if (pendingMessages.peek() == message) {
                    nextRow();
                } else {
                    pendingMessages.remove(message);
                }
                return;
            }
            if (message.isMessageFile()) {
                messagesAdapter.onFileUploaded(message);
            } else {
                messagesAdapter.notifyDataSetChanged();
            }
            TimeFormatter.sendPush(currentUser, peerUser, "MESSAGES",
                    message.isMessageFile() ? getString(R.string.image_message_received) : message.getMessage());
            // Example: A then B are sent and B saves first. B is marked saved but waits. A's save
            // then starts A's row update, and its end runs nextRow, which starts B's because B is
            // in the set.
            savedMessages.add(message);
            if (pendingMessages.peek() == message) {
                updateRow();
            }
        });
    }

    public void updateRow() {
        // Always works on the head of the queue, the only message whose row is in progress.
        Connection.messageRow(currentUser, peerUser).getFirstInBackground(new ChatConnectCallback(this, peerUser.getObjectId(), pendingMessages.peek()));
    }

    /**
     * The first pending message's row is done: the next one's turn.
     */
    public void nextRow() {
        // Removes the finished head. The next message starts only if its save has already
        // succeeded; otherwise its own save callback starts it.
        savedMessages.remove(pendingMessages.poll());
        if (savedMessages.contains(pendingMessages.peek())) {
            updateRow();
        }
    }

    /**
     * The row of the messages this user sent the peer. Without it, the peer's row is looked for.
     */
    public void onChatConnectionLoaded(String peerId, Message message, Connection connection, ParseException e) {
        if (connection != null) {
            // A row the peer has read restarts at one unread message. An unread row gains one.
            if (connection.isRead()) {
                connection.setCount(1);
            } else {
                connection.incrementCount();
            }
            updateConnection(connection, message);
        } else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
            // The peer's rows are looked for next. That answer reaches onConnectionsLoaded with
            // peerRows true.
            Connection.messageRow(peerUser, currentUser).findInBackground(new ConnectionsLoadCallback(this, true));
        } else {
            Log.w("ChatActivity", "connection lookup for " + peerId + " failed", e);
            // Other errors give up on this message's row so the queue keeps moving.
            nextRow();
        }
    }

    /**
     * With peerRows true, the rows of the messages the peer sent: the first turns into this
     * user's row; with none a new row starts. Either way one message is unread.
     */
    public void onConnectionsLoaded(Boolean peerRows, List<Connection> list, ParseException e) {
        if (e != null) {
            Log.w("ChatActivity", "connection lookup failed", e);
            nextRow();
            return;
        }
        // Uses the message at the head of the queue, the one whose update is in progress.
        Connection connection = peerRows && !list.isEmpty() ? list.get(0) : new Connection();
        connection.setType("MESSAGE");
        connection.setCount(1);
        updateConnection(connection, pendingMessages.peek());
    }

    public void updateConnection(Connection connection, Message message) {
        // The row's kind follows the message: IMAGE for a photo, CHAT for text.
        connection.setLastMessage(currentUser, peerUser, message, message.isMessageFile() ? "IMAGE" : "CHAT");
        // Photo messages carry no text, so the row's text is left as it was.
        if (message.getMessage() != null) {
            connection.setText(message.getMessage());
        }
        // The queue moves on when the save ends, whether it succeeded or not, so a failed save
        // does not block later messages.
        connection.saveInBackground(e -> nextRow());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // The camera result is the URI kept by cameraHelper, since the returned intent is not used
        // here. Both results go through as URIs, not file paths.
        if (requestCode == REQUEST_CAMERA && cameraHelper.photoUri != null) {
            onPhotoSelected(false, cameraHelper.photoUri.toString());
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            onPhotoSelected(false, data.getData().toString());
        }
    }
}
