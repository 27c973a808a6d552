package com.mirorex.chatl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import app.chat.model.AppUser;
import app.chat.model.Call;
import app.chat.model.Connection;
import app.chat.util.AppUtils;
import app.ui.calls.NoAnswerTimeoutTask;
import io.agora.rtm.RtmCallManager;

public class CallTest extends BackendTestSupport {
    private AppUser peer;

    /**
     * Signs up the peer "Pat", then the caller, who opens the chat with Pat and taps voice call.
     */
    private VoiceCallActivity callFromChat() throws Exception {
        peer = signUp(uniqueName("pat"));
        peer.put("name", "Pat");
        peer.save();
        ParseUser.logOut();
        signUp(uniqueName("caller"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppUtils.openChat(home, AppUser.getUserQuery().get(peer.getObjectId()));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        chat.findViewById(R.id.chat_voice_call).performClick();
        return Robolectric.buildActivity(VoiceCallActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
    }

    private static RtmCallManager otherSide() {
        return Application.getInstance().getComponent().getCallManager();
    }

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
        assertEquals("Calling…", call.statusText.getText().toString());
        otherSide().peerAccepts(call.getRepository().localInvitation);
        waitFor(() -> call.answeredAt != 0);
        assertEquals(call.getRepository().channelName, call.getRtcEngine().getChannel());

        call.findViewById(R.id.call_end).performClick();
        assertTrue(call.isFinishing());
        waitFor(() -> callRow() != null);
        Call saved = callRow().getCall();
        assertTrue(saved.isAccepted());
        assertTrue(saved.isVoiceCall());
    }

    @Test
    public void refusedCallIsRecordedAsMissed() throws Exception {
        VoiceCallActivity call = callFromChat();
        otherSide().peerRefuses(call.getRepository().localInvitation);
        waitFor(call::isFinishing);
        assertEquals("The call was refused.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> callRow() != null);
        assertFalse(callRow().getCall().isAccepted());
    }

    @Test
    public void noAnswerTaskEndsTheCall() throws Exception {
        VoiceCallActivity call = callFromChat();
        Thread timer = new Thread(new NoAnswerTimeoutTask(call));
        timer.start();
        timer.join();
        waitFor(call::isFinishing);
        assertEquals("No answer", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invitationFromAnotherUserOpensTheIncomingScreen() throws Exception {
        AppUser caller = signUp(uniqueName("ringer"));
        caller.put("name", "Rin");
        caller.save();
        ParseUser.logOut();
        signUp(uniqueName("callee"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        otherSide().peerInvites(caller.getObjectId(), "voice", "channel-1");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent incoming = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VoiceCallActivity.class.getName(), incoming.getComponent().getClassName());
        VoiceCallActivity screen = Robolectric.buildActivity(VoiceCallActivity.class, incoming).setup().get();
        assertEquals("Rin", ((TextView) screen.findViewById(R.id.call_name)).getText().toString());
        assertEquals("Incoming call", screen.statusText.getText().toString());
    }
}
