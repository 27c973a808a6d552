/*
 * When the user fetch completes, tells the encounters controller onProfileLoaded, dropping both
 * the loaded user and any error.
 */
package app.ui.location;

import com.parse.GetCallback;
import com.parse.ParseException;

import app.chat.model.AppUser;

public final class LocationLoadCallback implements GetCallback<AppUser> {
  public final EncountersController fragment;

  public LocationLoadCallback(EncountersController encountersController) {
    fragment = encountersController;
  }

  @Override public void done(AppUser user,ParseException e){fragment.onProfileLoaded();}

}
