package app.ui.calls;

import com.mirorex.chatl.home.calls.VoiceCallActivity;
import com.parse.GetCallback;
import com.parse.ParseException;

import app.chat.model.Call;
import app.chat.model.Connection;
import app.chat.model.Message;

/**
 * Voice-call twin of the connect callback; the captured peer id, message and call model come back
 * alongside the Connection or error.
 */
public final class VoiceCallConnectCallback implements GetCallback<Connection> {
  public final VoiceCallActivity activity;
  public final String peerId;
  public final Message message;
  public final Call callInfo;

  public VoiceCallConnectCallback(VoiceCallActivity voiceCallActivity, String userId, Message message,
                           Call callModel) {
    activity = voiceCallActivity;
    peerId = userId;
    this.message = message;
    callInfo = callModel;
  }

  @Override public  void done(Connection connection,ParseException e){activity.onConnectResult(peerId,message,callInfo,connection,e);}
}
