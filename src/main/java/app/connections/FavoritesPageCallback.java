/*
 * Forwards the result of a favorites query, the Connection list or the error, to the fragment's
 * favorites handler along with the refresh flag fixed when the callback was built.
 */
package app.connections;

import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.List;

import app.chat.model.Connection;

public final class FavoritesPageCallback implements FindCallback<Connection> {
  public final ConnectionsFragment fragment;
  public final boolean refresh;

  public FavoritesPageCallback(ConnectionsFragment connectionsFragment, boolean refreshFlag) {
    fragment = connectionsFragment;
    refresh = refreshFlag;
  }

  @Override public void done(List<Connection> list,ParseException e){fragment.handleFavoritesResult(refresh,list,e);}
}
