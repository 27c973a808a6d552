package app.ui.calls;

import com.mirorex.chatl.home.calls.CallActivity;
import com.parse.GetCallback;
import com.parse.ParseException;

import app.chat.model.Call;
import app.chat.model.Connection;
import app.chat.model.Message;

/**
 * Carries peer, message and call info across the asynchronous Connection lookup and returns them
 * with the result to the call screen's connect handler.
 */
public final class CallConnectCallback implements GetCallback<Connection> {
  public final CallActivity activity;
  public final String peerId;


  public final Message message;
  public final Call callInfo;

  public CallConnectCallback(CallActivity callActivity, String userId, Message message,
                      Call callModel) {
    activity = callActivity;
    peerId = userId;
    this.message = message;
    callInfo = callModel;
  }

  @Override public  void done(Connection connection,ParseException e){activity.onConnectResult(peerId,message,callInfo,connection,e);}

}
