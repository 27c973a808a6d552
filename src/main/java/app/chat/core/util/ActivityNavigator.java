package app.chat.core.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mirorex.chatl.R;
import com.mirorex.chatl.home.HomeActivity;

import app.chat.util.AppUtils;

/**
 * Opens screens for the settings screens and the in-app notifications.
 */
public final class ActivityNavigator {
    private ActivityNavigator() {
    }

    public static void openActivity(Activity activity, Class<? extends Activity> target) {
        AppUtils.openActivity(activity, target);
    }

    public static void openActivityWithExtra(Activity activity, Class<? extends Activity> target, String key, String value) {
        AppUtils.startActivityWithExtra(activity, target, key, value);
    }

    /**
     * Shows the avatar at this address, or the placeholder when there is none.
     */
    public static void loadAvatar(ImageView view, String urlOrNull) {
        // A null or empty address both reach Glide as null, which shows the fallback placeholder
        // instead of trying a load.
        Glide.with(view).load(urlOrNull == null || urlOrNull.isEmpty() ? null : urlOrNull)
                .placeholder(R.drawable.avatar_placeholder).fallback(R.drawable.avatar_placeholder)
                .error(R.drawable.avatar_placeholder).into(view);
    }

    /**
     * Opens home with the push's sender and type, as the system notification does.
     */
    public static void openFromInAppNotification(Activity activity, String senderId, String messageType, View clicked) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra(HomeActivity.EXTRA_USER_TO_ID, senderId);
        intent.putExtra(HomeActivity.EXTRA_TYPE, messageType);
        // CLEAR_TOP together with SINGLE_TOP closes the screens above an existing home screen and
        // reuses it, and that screen receives these extras through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
