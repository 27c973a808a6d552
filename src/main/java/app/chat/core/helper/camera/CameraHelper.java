package app.chat.core.helper.camera;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

/**
 * Takes photos with the device's camera app for a screen: the photo lands at photoUri, and the
 * result comes back to activity.
 */
public class CameraHelper {
    /** The authority of the manifest's FileProvider, which hands the camera app its output file. */
    public static final String FILE_PROVIDER = "com.mirorex.chatl.fileprovider";
    public Activity activity;
    /**
     * Stays null until whoever starts the capture sets it to the file the camera writes.
     */
    public Uri photoUri;

    public CameraHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only logs the message; nothing is shown to the user.
     */
    public void reportError(String message) {
        Log.e("CameraHelper", message);
    }
}
