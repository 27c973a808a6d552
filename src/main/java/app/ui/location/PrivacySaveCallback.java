/*
 * Forwards a save's outcome, the error or null on success, to the LocationSaveListener given at
 * construction, through its onLocationSaved.
 */
package app.ui.location;

import com.parse.ParseException;
import com.parse.SaveCallback;

public final class PrivacySaveCallback implements SaveCallback {
  public final EncountersController.LocationSaveListener owner;

  public PrivacySaveCallback(EncountersController.LocationSaveListener locationSaveListener) {
    owner = locationSaveListener;
  }

  @Override public void done(ParseException e){owner.onLocationSaved(e);}
}
