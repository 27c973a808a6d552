package app.chat.core.helper.camera;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

/**
 * Takes photos with the device's camera app for a screen: the photo lands at photoUri, and the
 * result comes back to activity.
 */
public class CameraHelper {
    public Activity activity;
    public Uri photoUri;

    public CameraHelper(Activity activity) {
        this.activity = activity;
    }

    public void reportError(String message) {
        Log.e("CameraHelper", message);
    }
}
