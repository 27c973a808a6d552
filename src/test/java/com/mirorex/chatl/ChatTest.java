/*
 * Runs two-user chat flows against the test Parse Server. twoUsers signs up a peer and then "me",
 * signIn switches the current user, and openChat opens ChatActivity through AppUtils.openChat the
 * way the app does. The tests act through the chat's views and then read back the Connection rows
 * of type MESSAGE or FAVORITE, and Message objects, to see what was saved. Some tests pass a
 * network hook to NearbyTest.interceptParse to delay or refuse chosen Parse requests, so that
 * saves finish out of order or fail. Row lookups inside waitFor catch their errors and return
 * false, so polling goes on until the server answers.
 */
package com.mirorex.chatl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import com.mirorex.chatl.app.Application;
import com.mirorex.chatl.home.HomeActivity;
import com.mirorex.chatl.home.connections.ChatActivity;
import com.mirorex.chatl.home.profile.PhotoViewerActivity;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.chat.adapter.MessagesAdapter;
import app.chat.model.AppUser;
import app.chat.model.Call;
import app.chat.model.Connection;
import app.chat.model.Message;
import app.chat.util.AppUtils;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

public class ChatTest extends BackendTestSupport {
    /**
     * Base64 text that the photo tests decode and write as the bytes of the picked or captured
     * image.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    /**
     * Set by twoUsers and used to switch between the two accounts with signIn.
     */
    private String peerName;
    private String peerId;
    private String myName;

    /**
     * Signs the peer up, then signs "me" up, who stays signed in.
     */
    private void twoUsers() throws Exception {
        peerName = uniqueName("peer");
        AppUser peer = signUp(peerName);
        // first_name is set to the username, so the peer's name is known to the tests that check
        // it in push data and call text.
        peer.put("first_name", peerName);
        peer.save();
        peerId = peer.getObjectId();
        // The peer signs out before "me" signs up, leaving "me" as the current user.
        ParseUser.logOut();
        myName = uniqueName("me");
        signUp(myName);
    }

    /**
     * Both users share PASSWORD, so either one can sign back in.
     */
    private static void signIn(String username) throws Exception {
        ParseUser.logOut();
        ParseUser.logIn(username, PASSWORD);
    }

    /**
     * Opens the chat the way the app does, through AppUtils.openChat.
     */
    private static ActivityController<ChatActivity> openChat(String userId) throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppUtils.openChat(home, AppUser.getUserQuery().get(userId));
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        // The favourite button is treated as a sign that the chat has finished loading; tests wait
        // for it before acting.
        waitFor(() -> controller.get().favoriteButton.isEnabled());
        return controller;
    }

    /**
     * Reads from the current user's side only, so the same call finds different rows after signIn.
     * It returns the first match, or null when there is none.
     */
    private static Connection row(String type) throws Exception {
        ParseQuery<Connection> query = Connection.getQuery();
        query.whereEqualTo("type", type);
        query.whereEqualTo("fromUser", ParseUser.getCurrentUser());
        List<Connection> rows = query.find();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Position 0 is the newest message; chat.messages.get(0) is the message just sent. The call
     * polls until the list has bound that row.
     */
    private static MessagesAdapter.MessageViewHolder newestRow(ChatActivity chat) {
        waitFor(() -> chat.messagesRecycler.findViewHolderForAdapterPosition(0) != null);
        return (MessagesAdapter.MessageViewHolder) chat.messagesRecycler.findViewHolderForAdapterPosition(0);
    }

    @Test
    public void textReachesThePeerWhoReadsItAndTheSenderSeesItSeen() throws Exception {
        twoUsers();
        String myId = ParseUser.getCurrentUser().getObjectId();
        ActivityController<ChatActivity> controller = openChat(peerId);
        ChatActivity chat = controller.get();
        // An open chat records in the application that it is showing and with whom, and pausing
        // clears it.
        assertTrue(Application.getInstance().chatScreenOpen);
        assertEquals(peerId, Application.getInstance().chatWithUserId);

        // Send stays disabled until there is text, and becomes disabled again after the click.
        assertFalse(chat.sendButton.isEnabled());
        chat.messageInput.setText("Hello there");
        assertTrue(chat.sendButton.isEnabled());
        chat.sendButton.performClick();
        assertFalse(chat.sendButton.isEnabled());
        assertEquals("Hello there", newestRow(chat).messageText.getText().toString());

        waitFor(() -> {
            try {
                return row("MESSAGE") != null;
            } catch (Exception e) {
                return false;
            }
        });
        Connection connection = row("MESSAGE");
        assertEquals("CHAT", connection.getString("messageType"));
        assertEquals("Hello there", connection.getString("text"));
        // One unread message from a single send: count is 1 and the row is not yet read.
        assertEquals(1, connection.getInt("count"));
        assertFalse(connection.isRead());
        // The Connection keeps the id of its Message, which is addressed to the peer.
        Message message = Message.getQuery().get(connection.getString("messageId"));
        assertEquals(peerId, message.getString("toUserId"));
        controller.pause();
        assertFalse(Application.getInstance().chatScreenOpen);

        signIn(peerName);
        // When the peer opens the chat, the row is marked read and its count drops to 0.
        ChatActivity peerChat = openChat(myId).get();
        assertEquals("Hello there", newestRow(peerChat).messageText.getText().toString());
        waitFor(() -> {
            try {
                Connection read = Connection.getQuery().get(connection.getObjectId());
                return read.isRead() && read.getInt("count") == 0;
            } catch (Exception e) {
                return false;
            }
        });

        signIn(myName);
        ChatActivity again = openChat(peerId).get();
        // Back as the sender, the row status begins with "Seen" once the peer has read it.
        assertTrue(newestRow(again).statusText.getText().toString().startsWith("Seen"));
    }

    @Test
    public void photoFromTheGalleryUploadsAndShows() throws Exception {
        twoUsers();
        ChatActivity chat = openChat(peerId).get();
        // The image sits in the app's cache folder so that Uri.fromFile can point at it.
        File file = new File(chat.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }

        chat.findViewById(R.id.chat_photo_button).performClick();
        // Position 1 of the photo strip opens the gallery; position 0 is the camera, as the camera
        // test shows.
        waitFor(() -> chat.photosRecycler.findViewHolderForAdapterPosition(1) != null);
        chat.photosRecycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_photo_item).performClick();
        // The gallery's answer is faked with the file's Uri as the result data.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));

        Message message = chat.messages.get(0);
        // Before the upload the message shows the local Uri.
        assertEquals(Uri.fromFile(file).toString(), message.getLocalPhotoPath());
        assertEquals(View.VISIBLE, newestRow(chat).imageLayout.getVisibility());
        waitFor(message::isFileUploaded);
        // The row's progress bar hides once the upload is done.
        waitFor(() -> newestRow(chat).progressBar.getVisibility() == View.GONE);

        Message saved = Message.getQuery().get(message.getObjectId());
        assertTrue(saved.isFileUploaded());
        // The file is stored on the local test server.
        assertTrue(saved.getMessageFile().getUrl().startsWith("http://localhost:1337/parse/files/"));
        // Tapping the image opens PhotoViewerActivity.
        newestRow(chat).imageLayout.performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
        waitFor(() -> {
            try {
                return row("MESSAGE") != null;
            } catch (Exception e) {
                return false;
            }
        });
        // A photo message is recorded on the Connection as IMAGE.
        assertEquals("IMAGE", row("MESSAGE").getString("messageType"));
    }

    @Test
    public void photoFromTheCameraIsWrittenThroughTheAppsProviderAndSent() throws Exception {
        twoUsers();
        ChatActivity chat = openChat(peerId).get();
        chat.findViewById(R.id.chat_photo_button).performClick();
        waitFor(() -> chat.photosRecycler.findViewHolderForAdapterPosition(0) != null);
        chat.photosRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_photo_item).performClick();

        Intent capture = shadowOf(chat).getNextStartedActivity();
        // The camera intent carries an output Uri from the app's own FileProvider authority.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.mirorex.chatl.fileprovider", output.getAuthority());
        // The test writes the image through the content resolver, as a camera app would.
        try (java.io.OutputStream out = chat.getContentResolver().openOutputStream(output)) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        // Null data: the camera's picture is already at the output Uri.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        Message message = chat.messages.get(0);
        waitFor(message::isFileUploaded);
    }

    @Test
    public void favouriteAddedThenRemovedLeavesNoRow() throws Exception {
        twoUsers();
        ChatActivity chat = openChat(peerId).get();
        chat.favoriteButton.performClick();
        waitFor(() -> {
            try {
                return row("FAVORITE") != null;
            } catch (Exception e) {
                return false;
            }
        });

        // A new chat screen must load the existing favourite, so this tap removes it instead of
        // adding a second.
        ChatActivity again = openChat(peerId).get();
        again.favoriteButton.performClick();
        waitFor(() -> {
            try {
                return row("FAVORITE") == null;
            } catch (Exception e) {
                return false;
            }
        });
        assertNull(row("FAVORITE"));
    }

    /**
     * Returns how many favourites the current user has, or -1 on error, so the conditions
     * comparing it with 0 or 1 stay false.
     */
    private static int favourites() {
        try {
            ParseQuery<Connection> query = Connection.getQuery();
            query.whereEqualTo("type", "FAVORITE");
            query.whereEqualTo("fromUser", ParseUser.getCurrentUser());
            return query.count();
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void aSecondTapOnTheFavouriteRemovesItAndSavesNoSecondAndAThirdAddsItBack() throws Exception {
        twoUsers();
        ChatActivity chat = openChat(peerId).get();
        chat.favoriteButton.performClick();
        // Waiting for the button to be enabled again makes sure the second tap does not fall
        // inside the first save.
        waitFor(() -> favourites() == 1 && chat.favoriteButton.isEnabled());
        chat.favoriteButton.performClick();
        waitFor(() -> favourites() == 0);
        chat.favoriteButton.performClick();
        waitFor(() -> favourites() == 1);
    }

    private static void send(ChatActivity chat, String text) {
        chat.messageInput.setText(text);
        chat.sendButton.performClick();
    }

    @Test
    public void aMessageSentBeforeTheHistoryArrivesStays() throws Exception {
        twoUsers();
        // A message between the two users is saved before the chat opens, so the history holds
        // exactly one.
        Message earlier = Message.between(AppUser.getUserQuery().get(peerId), (AppUser) ParseUser.getCurrentUser());
        earlier.setMessage("Earlier");
        earlier.save();
        ChatActivity chat = openChat(peerId).get();
        waitFor(() -> chat.messages.size() == 1);
        // A second reload is started while the send follows, so the history that arrives must not
        // drop the new message.
        chat.loadMessages(); // as a push from the peer starts it
        send(chat, "Quick");
        // A non-null object id means the sent message has been saved; it must still be the newest,
        // ahead of "Earlier".
        waitFor(() -> chat.messages.size() == 2 && chat.messages.get(0).getObjectId() != null);
        assertEquals("Quick", chat.messages.get(0).getMessage());
    }

    @Test
    public void thePeersMessageShowsInTheOpenChat() throws Exception {
        twoUsers();
        ChatActivity chat = openChat(peerId).get();
        Message message = Message.between(AppUser.getUserQuery().get(peerId), (AppUser) ParseUser.getCurrentUser());
        message.setMessage("Are you there?");
        message.save();
        // A MESSAGES push from the peer should make the open chat reload and show the new message.
        PushTest.receive("MESSAGES", peerId, peerName);
        waitFor(() -> !chat.messages.isEmpty());
        assertEquals("Are you there?", newestRow(chat).messageText.getText().toString());
    }

    @Test
    public void twoQuickSendsKeepOneRow() throws Exception {
        twoUsers();
        ChatActivity chat = openChat(peerId).get();
        // The first message's save ends after the second's.
        CompletableFuture<Void> twoSaved = new CompletableFuture<>();
        NearbyTest.interceptParse(chain -> {
            String text = bodyOf(chain.request());
            if (text.contains("\"one\"")) {
                twoSaved.orTimeout(20, TimeUnit.SECONDS).join();
            }
            Response response = chain.proceed(chain.request());
            if (text.contains("\"two\"")) {
                twoSaved.complete(null);
            }
            return response;
        });
        send(chat, "one");
        send(chat, "two");
        waitFor(() -> {
            try {
                // After both saves the single row counts 2 and keeps the later text, "two",
                // despite the reversed order.
                return row("MESSAGE") != null && row("MESSAGE").getInt("count") == 2;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("two", row("MESSAGE").getString("text"));
        // Exactly one message row exists between the two users.
        assertEquals(1, Connection.messageRow(chat.currentUser, chat.peerUser).count());
    }

    /**
     * Copies the request body into a buffer; with no body it returns an empty string.
     */
    private static String bodyOf(Request request) throws IOException {
        Buffer body = new Buffer();
        if (request.body() != null) {
            request.body().writeTo(body);
        }
        return body.readUtf8();
    }

    @Test
    public void aSendTheServerRefusesLeavesTheRowToTheNext() throws Exception {
        twoUsers();
        ChatActivity chat = openChat(peerId).get();
        // Any request whose body holds "lost" gets a 400 with a Parse error JSON instead of
        // reaching the server; all other requests go through.
        NearbyTest.interceptParse(chain -> bodyOf(chain.request()).contains("\"lost\"")
                ? new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(400).message("Bad Request")
                        .body(ResponseBody.create(MediaType.get("application/json"), "{\"code\":142,\"error\":\"refused\"}")).build()
                : chain.proceed(chain.request()));
        send(chat, "lost");
        send(chat, "two");
        waitFor(() -> {
            try {
                return row("MESSAGE") != null;
            } catch (Exception e) {
                return false;
            }
        });
        // The refused send must not block the next one: the row ends up holding "two".
        assertEquals("two", row("MESSAGE").getString("text"));
    }

    @Test
    public void aSentMessagePushesTheTextToThePeer() throws Exception {
        twoUsers();
        signIn(peerName);
        AppUser peer = (AppUser) ParseUser.getCurrentUser();
        // PushTest.installationOf is called while the peer is signed in, then the sender signs
        // back in and sends.
        PushTest.installationOf(peer);
        signIn(myName);
        send(openChat(peerId).get(), "Hi there");
        waitFor(() -> {
            try {
                return !PushTest.pushesTo(peer).isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        // The push carries the MESSAGES type and the message text as its alert.
        assertEquals("MESSAGES", PushTest.pushesTo(peer).get(0).getString("type"));
        assertEquals("Hi there", PushTest.pushesTo(peer).get(0).getString("alert"));
    }

    @Test
    public void aReceivedVoiceCallNamesTheCaller() throws Exception {
        twoUsers();
        Message message = Message.between(AppUser.getUserQuery().get(peerId), (AppUser) ParseUser.getCurrentUser());
        // An accepted voice call lasting "00:05" is attached to a message from the peer.
        Call call = new Call();
        call.put("accepted", true);
        call.put("isVoiceCall", true);
        call.setDuration("00:05");
        message.put("call", call);
        message.save();
        // The row text combines the call kind, the peer's name and the duration.
        assertEquals("Voice call with " + peerName + ", 00:05", newestRow(openChat(peerId).get()).messageText.getText().toString());
    }
}
