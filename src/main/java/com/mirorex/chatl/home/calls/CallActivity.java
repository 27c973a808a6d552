package com.mirorex.chatl.home.calls;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import com.mirorex.chatl.R;
import com.parse.ParseQuery;

import app.chat.model.Call;
import app.chat.model.Connection;
import app.chat.model.Message;
import app.ui.calls.CallConnectCallback;
import app.ui.calls.CallFetchCallback;

/**
 * A video call: the voice call's flow, with the camera as well. Video is a device that cannot be
 * had here, so its area shows a plain placeholder.
 */
public class CallActivity extends VoiceCallActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This works only after super.onCreate, which sets the shared voice-call layout.
        findViewById(R.id.call_video).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isVoiceCall() {
        return false;
    }

    @Override
    public String[] permissions() {
        // The camera is requested with the microphone. Denying either ends the call with
        // NO_PERMISSION.
        return new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    }

    @Override
    public void findOwnRow(ParseQuery<Connection> query, Message message, Call call) {
        // Same lookups as the voice call, but through the video call's callbacks.
        query.getFirstInBackground(new CallConnectCallback(this, peerUser.getObjectId(), message, call));
    }

    @Override
    public void findPeerRow(ParseQuery<Connection> query, Message message, Call call) {
        query.getFirstInBackground(new CallFetchCallback(this, peerUser.getObjectId(), message, call));
    }
}
