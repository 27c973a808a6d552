/*
 * Forwards the result of a Parse background save to the ManualLocationActivity it was built with,
 * passing the exception, null on success, to onLocationSaved.
 */
package app.chat.nearby;

import com.mirorex.chatl.home.nearby.ManualLocationActivity;
import com.parse.ParseException;
import com.parse.SaveCallback;

public final class ManualLocationSaveCallback implements SaveCallback {

    public final ManualLocationActivity activity;

    public ManualLocationSaveCallback(ManualLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void done(ParseException exception) {
        activity.onLocationSaved(exception);
    }
}
