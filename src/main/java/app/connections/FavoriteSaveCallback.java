/*
 * When a Connection save finishes, hands the outcome, null on success or the error, to the
 * controller's notifyFavorited.
 */
package app.connections;

import com.parse.ParseException;
import com.parse.SaveCallback;

public final class FavoriteSaveCallback implements SaveCallback {
  public final FavoriteButtonController controller;

  public FavoriteSaveCallback(FavoriteButtonController favoriteButtonController) {
    controller = favoriteButtonController;
  }

  @Override
  public  void done(ParseException e)
  {
    controller.notifyFavorited(e);
  }
}
