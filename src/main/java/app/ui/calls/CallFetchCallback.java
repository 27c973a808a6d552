package app.ui.calls;

import com.mirorex.chatl.home.calls.CallActivity;
import com.parse.GetCallback;
import com.parse.ParseException;

import app.chat.model.Call;
import app.chat.model.Connection;
import app.chat.model.Message;

/**
 * Carries the peer id, message and call model across the asynchronous Connection fetch so
 * the call screen gets them back unchanged.
 */
public final class CallFetchCallback implements GetCallback<Connection> {
  public final CallActivity activity;
  public final String peerId;


  public final Message message;
  public final Call callInfo;

  public CallFetchCallback(CallActivity callActivity, String userId, Message message, Call callModel) {
    activity = callActivity;
    peerId = userId;
    this.message = message;
    callInfo = callModel;
  }

  @Override public void done(Connection connection, ParseException e){activity.onFetchResult(peerId,message,callInfo,connection,e);}
}
