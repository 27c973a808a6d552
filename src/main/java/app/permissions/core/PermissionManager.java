package app.permissions.core;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for runtime permissions on behalf of the screen it is attached to. Permissions already
 * granted answer at once; a request for permissions already being asked joins that request. The
 * activity must pass its onRequestPermissionsResult on to this manager.
 */
public class PermissionManager {
    /**
     * One shared manager serves the last attached activity, so attach must come before request on
     * every screen.
     */
    public static final PermissionManager instance = new PermissionManager();

    public interface PermissionCallback {
        /**
         * The outcome of the request.
         */
        void onPermissionResult(PermissionResult result);

        /**
         * The user turned these permissions down before: a reason is to be shown, then
         * showRationale asks again.
         */
        void onRationaleNeeded(PermissionRequest request, String... permissions);
    }

    /**
     * Asks again at once when a reason would be due.
     */
    public abstract static class DefaultPermissionCallback implements PermissionCallback {
        @Override
        public void onRationaleNeeded(PermissionRequest request, String... permissions) {
            request.proceed();
        }
    }

    public static final class PermissionResult {
        private final boolean granted;

        PermissionResult(boolean granted) {
            this.granted = granted;
        }

        public boolean isGranted() {
            return granted;
        }
    }

    public final class PermissionRequest {
        final List<PermissionCallback> callbacks = new ArrayList<>();
        final String[] permissions;
        final int requestCode;

        PermissionRequest(String[] permissions, int requestCode) {
            this.permissions = permissions;
            this.requestCode = requestCode;
        }

        /**
         * Shows the system's permission dialog.
         */
        public void proceed() {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    private final List<PermissionRequest> pending = new ArrayList<>();
    private Activity activity;
    private int nextRequestCode = 1;

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void request(PermissionCallback callback, String... permissions) {
        boolean granted = true;
        boolean rationale = false;
        for (String permission : permissions) {
            // The result is granted only if all permissions are. A reason is due if any one of
            // them needs it.
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        // Answers synchronously and leaves nothing pending. An empty permission list counts as
        // granted.
        if (granted) {
            callback.onPermissionResult(new PermissionResult(true));
            return;
        }
        for (PermissionRequest request : pending) {
            // Arrays.equals depends on order, so the same permissions listed in another order
            // start a separate request.
            if (Arrays.equals(request.permissions, permissions)) {
                request.callbacks.add(callback);
                return;
            }
        }
        // Request codes start at 1 and are never reused while the manager lives.
        PermissionRequest request = new PermissionRequest(permissions, nextRequestCode++);
        request.callbacks.add(callback);
        pending.add(request);
        if (rationale) {
            // The request stays pending until some callback calls proceed. If none does, joined
            // callbacks never hear back.
            callback.onRationaleNeeded(request, permissions);
        } else {
            request.proceed();
        }
    }

    /**
     * Explains why the permissions are needed; its button asks for them again.
     */
    public void showRationale(String title, String message, String buttonText, PermissionRequest request) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText != null ? buttonText : activity.getString(android.R.string.ok),
                        (dialog, which) -> request.proceed())
                .show();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The loop runs over a copy, so removing the request does not break the iteration.
        for (PermissionRequest request : new ArrayList<>(pending)) {
            if (request.requestCode == requestCode) {
                pending.remove(request);
                // An interrupted request comes back with no results and counts as denied.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                }
                // Every callback that joined the request gets the same answer.
                for (PermissionCallback callback : request.callbacks) {
                    callback.onPermissionResult(new PermissionResult(granted));
                }
            }
        }
    }
}
