package app.connections;

import com.mirorex.chatl.home.connections.ChatActivity;
import com.parse.GetCallback;
import com.parse.ParseException;

import app.chat.model.Connection;
import app.chat.model.Message;

/**
 * The peer id captured here is passed back with the pending message and the fetched Connection or
 * error.
 */
public final class ChatConnectCallback implements GetCallback<Connection> {
  public final ChatActivity activity;

  public final String peerId;

  public final Message message;

  public ChatConnectCallback(ChatActivity activity, String peerId, Message message) {
    this.activity = activity;
    this.peerId = peerId;
    this.message = message;
  }

  @Override public void done(Connection connection, ParseException e){activity.onChatConnectionLoaded(peerId, message,connection,e);}
}
