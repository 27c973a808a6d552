/*
 * Hands the fetched AppUser, or the fetch error, to the home screen's onUserLoaded; both arguments
 * pass through unchanged.
 */
package app.ui;

import com.mirorex.chatl.home.HomeActivity;
import com.parse.GetCallback;
import com.parse.ParseException;

import app.chat.model.AppUser;

public final class HomeLoadCallback implements GetCallback<AppUser> {
  public final HomeActivity activity;

  public HomeLoadCallback(HomeActivity homeActivity) {
    activity = homeActivity;
  }

  @Override public void done(AppUser user, ParseException e){activity.onUserLoaded(user, e);}
}
