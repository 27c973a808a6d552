/*
 * Adapts a Parse save completion to ManualLocationActivity.LocationErrorHandler by forwarding the
 * exception to onLocationSaved; the exception is null when the save succeeded.
 */
package app.chat.nearby;

import com.mirorex.chatl.home.nearby.ManualLocationActivity;
import com.parse.ParseException;
import com.parse.SaveCallback;

public final class LocationSaveCallback implements SaveCallback {
    public final ManualLocationActivity.LocationErrorHandler owner;

    public LocationSaveCallback(ManualLocationActivity.LocationErrorHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void done(ParseException parseException) {
        owner.onLocationSaved(parseException);
    }
}
