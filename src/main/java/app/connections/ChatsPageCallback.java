/*
 * Forwards the result of a chats query, the Connection list or the error, to the fragment's chats
 * handler along with the refresh flag fixed when the callback was built.
 */
package app.connections;

import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.List;

import app.chat.model.Connection;

public final class ChatsPageCallback implements FindCallback<Connection> {
  public final ConnectionsFragment fragment;
  public final boolean refresh;

  public ChatsPageCallback(ConnectionsFragment connectionsFragment, boolean refreshFlag) {
    fragment = connectionsFragment;
    refresh = refreshFlag;
  }

  @Override public void done(List<Connection> list, ParseException e){fragment.handleChatsResult(refresh, list, e);}
}
