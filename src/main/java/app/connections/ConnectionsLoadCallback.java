/*
 * Passes a Connection query's list or error to the chat activity's onConnectionsLoaded, together
 * with the flag captured at construction; being a boxed Boolean, it can carry null as well as true
 * or false.
 */
package app.connections;

import com.mirorex.chatl.home.connections.ChatActivity;
import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.List;

import app.chat.model.Connection;

public final class ConnectionsLoadCallback implements FindCallback<Connection> {
  public final ChatActivity activity;
  public final Boolean filterFlag;

  public ConnectionsLoadCallback(ChatActivity chatActivity, Boolean connectFlag) {
    activity = chatActivity;
    filterFlag = connectFlag;
  }

  @Override public void done(List<Connection> list, ParseException e){activity.onConnectionsLoaded(filterFlag, list, e);}
}
