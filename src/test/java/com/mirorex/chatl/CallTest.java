/*
 * Runs the voice call flow from a chat through VoiceCallActivity, with the call manager from the
 * app's component playing the remote side. That object accepts, refuses or sends invitations on
 * the test's command. Each test watches the screen's status text, its answer time and the RTC
 * engine's channel, and waits for the screen to finish. It then looks for the CALL message row
 * that was saved for the peer. The test users and the saved rows live on the test Parse Server,
 * and waitFor idles the main looper so that callbacks run.
 */
package com.mirorex.chatl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.mirorex.chatl.app.Application;
import com.mirorex.chatl.home.HomeActivity;
import com.mirorex.chatl.home.calls.VoiceCallActivity;
import com.mirorex.chatl.home.connections.ChatActivity;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.chat.model.AppUser;
import app.chat.model.Call;
import app.chat.model.Connection;
import app.chat.util.AppUtils;
import app.ui.calls.NoAnswerTimeoutTask;
import io.agora.rtm.RtmCallManager;

public class CallTest extends BackendTestSupport {
    /**
     * The callee, set by firstCallFromChat; callRow filters on it.
     */
    private AppUser peer;

    /**
     * Signs up the peer "Pat", then the caller, who opens the chat with Pat and taps voice call.
     */
    private VoiceCallActivity callFromChat() throws Exception {
        // Granting the microphone first lets the call start at once, with no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return firstCallFromChat();
    }

    /**
     * The same, by a caller not yet asked for the microphone.
     */
    private VoiceCallActivity firstCallFromChat() throws Exception {
        peer = signUp(uniqueName("pat"));
        peer.put("name", "Pat");
        peer.save();
        // The peer signs out so that the caller who signs up next becomes the current user.
        ParseUser.logOut();
        signUp(uniqueName("caller"));

        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The chat is opened from HomeActivity the way the app does; the shadow then hands over
        // the started intent so the test can build ChatActivity itself.
        AppUtils.openChat(home, AppUser.getUserQuery().get(peer.getObjectId()));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        chat.findViewById(R.id.chat_voice_call).performClick();
        // The intent started by the voice call button also builds the call screen.
        return Robolectric.buildActivity(VoiceCallActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
    }

    /**
     * Within these tests this manager stands in for the other device: peerAccepts, peerRefuses and
     * peerInvites act as the remote user would.
     */
    private static RtmCallManager otherSide() {
        return Application.getInstance().getComponent().getCallManager();
    }

    /**
     * Returns the first Connection to the peer whose messageType is CALL, with its Call object
     * included. It returns null on any query error, including no row found yet, so waitFor simply
     * keeps polling.
     */
    private Connection callRow() {
        ParseQuery<Connection> query = Connection.getQuery();
        query.whereEqualTo("toUser", peer);
        query.whereEqualTo("messageType", "CALL");
        query.include("call");
        try {
            return query.getFirst();
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void acceptedVoiceCallIsRecordedAsAnsweredInTheChat() throws Exception {
        VoiceCallActivity call = callFromChat();
        // Before any answer the status shows "Calling…".
        assertEquals("Calling…", call.statusText.getText().toString());
        otherSide().peerAccepts(call.getCallConfig().localInvitation);
        // answeredAt stays 0 until the accept has arrived on the main looper.
        waitFor(() -> call.answeredAt != 0);
        // Once answered, the RTC engine has joined the channel named in the call's config.
        assertEquals(call.getCallConfig().channelName, call.getRtcEngine().getChannel());

        call.findViewById(R.id.call_end).performClick();
        // The end button finishes the screen at once; the row is saved afterwards, so the test
        // polls for it.
        assertTrue(call.isFinishing());
        waitFor(() -> callRow() != null);
        Call saved = callRow().getCall();
        assertTrue(saved.isAccepted());
        assertTrue(saved.isVoiceCall());
    }

    @Test
    public void firstCallStartsOnceTheMicrophoneIsGrantedAtThePrompt() throws Exception {
        VoiceCallActivity call = firstCallFromChat();
        // Without the microphone the call does not start, so the status stays empty while the
        // prompt is open.
        assertEquals("", call.statusText.getText().toString());
        ShadowActivity.PermissionsRequest asked = shadowOf(call).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The grant is delivered by hand, as the system would, using the request code of the last
        // request.
        call.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Calling…", call.statusText.getText().toString());
    }

    @Test
    public void peerLeavingAnAnsweredCallEndsItAndRecordsIt() throws Exception {
        VoiceCallActivity call = callFromChat();
        otherSide().peerAccepts(call.getCallConfig().localInvitation);
        waitFor(() -> call.answeredAt != 0);
        // The remote user leaves the channel; this alone must end an answered call.
        call.getRtcEngine().peerLeaves(2);
        waitFor(call::isFinishing);
        // Leaving clears the engine's channel.
        assertNull(call.getRtcEngine().getChannel());
        assertEquals("The call ended.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> callRow() != null);
        // A call that was answered and then ended by the peer is still saved as accepted.
        assertTrue(callRow().getCall().isAccepted());
    }

    @Test
    public void refusedCallIsRecordedAsMissed() throws Exception {
        VoiceCallActivity call = callFromChat();
        otherSide().peerRefuses(call.getCallConfig().localInvitation);
        waitFor(call::isFinishing);
        assertEquals("The call was refused.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> callRow() != null);
        // A refused call is saved as not accepted, which the chat shows as missed.
        assertFalse(callRow().getCall().isAccepted());
    }

    @Test
    public void noAnswerTaskEndsTheCall() throws Exception {
        VoiceCallActivity call = callFromChat();
        // The timeout task runs on its own thread and is joined before waiting, so the test
        // assumes it has already posted its end of call to the screen.
        Thread timer = new Thread(new NoAnswerTimeoutTask(call));
        timer.start();
        timer.join();
        waitFor(call::isFinishing);
        assertEquals("No answer", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invitationFromAnotherUserOpensTheIncomingScreen() throws Exception {
        // The caller signs up first with the name "Rin", then signs out, so the callee is the
        // current user when the invitation arrives.
        AppUser caller = signUp(uniqueName("ringer"));
        caller.put("name", "Rin");
        caller.save();
        ParseUser.logOut();
        signUp(uniqueName("callee"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        // The remote side invites the callee to a voice call on a channel, as another device
        // would.
        otherSide().peerInvites(caller.getObjectId(), "voice", "channel-1");
        // The incoming screen is started from the application context, so the test watches the
        // application's shadow rather than an activity's.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent incoming = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VoiceCallActivity.class.getName(), incoming.getComponent().getClassName());
        VoiceCallActivity screen = Robolectric.buildActivity(VoiceCallActivity.class, incoming).setup().get();
        assertEquals("Rin", ((TextView) screen.findViewById(R.id.call_name)).getText().toString());
        // The status differs from the outgoing "Calling…".
        assertEquals("Incoming call", screen.statusText.getText().toString());
    }
}
