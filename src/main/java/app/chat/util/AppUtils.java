package app.chat.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

/**
 * Static helpers the screens share.
 */
public final class AppUtils {
    private AppUtils() {
    }

    /**
     * Errors stay on screen longer than information.
     */
    public static void showMessage(Activity activity, String text, boolean isError) {
        Toast.makeText(activity, text, isError ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the screen and closes the current one, so Back does not return to it.
     */
    public static void navigateTo(Activity activity, Class<? extends Activity> target) {
        activity.startActivity(new Intent(activity, target));
        activity.finish();
    }
}
