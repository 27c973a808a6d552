/*
 * Reports a finished save to the encounters controller, passing onProfileSaved the error, or null
 * when the save worked.
 */
package app.ui.location;

import com.parse.ParseException;
import com.parse.SaveCallback;

public final class ProfileSaveCallback implements SaveCallback {
  public final EncountersController fragment;

  public ProfileSaveCallback(EncountersController encountersController) {
    fragment = encountersController;
  }

  @Override
  public void done(ParseException e) {
    fragment.onProfileSaved(e);
  }
}
