package app.connections;

import com.mirorex.chatl.home.connections.ChatActivity;
import com.parse.GetCallback;
import com.parse.ParseException;

import app.chat.model.Connection;
import app.chat.model.Message;

/**
 * The connection id captured here is passed back as peerId, with the peer object and the fetched
 * Connection or error.
 */
public final class ChatConnectCallback implements GetCallback<Connection> {
  public final ChatActivity activity;

  public final String peerId;

  public final Message match;

  public ChatConnectCallback(ChatActivity activity, String connectionId, Message peerObject) {
    this.activity = activity;
    peerId = connectionId;
    match = peerObject;
  }

  @Override public void done(Connection connection, ParseException e){activity.onChatConnectionLoaded(peerId, match,connection,e);}
}
