/*
 * Reacts to the location permission flow for NearbyUsersFragment: it asks PermissionManager to
 * show a rationale when one is needed, fetches the last location once permission is granted, and
 * otherwise switches the fragment to a permission prompt.
 */
package app.chat.nearby;

import android.widget.Toast;

import com.mirorex.chatl.R;

import app.permissions.core.PermissionManager;

public class NearbyPermissionCallback implements PermissionManager.PermissionCallback {

    public final NearbyUsersFragment fragment;

    public NearbyPermissionCallback(NearbyUsersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRationaleNeeded(PermissionManager.PermissionRequest request, String... permissions) {
        PermissionManager.instance.showRationale(null,
                        fragment.getString(R.string.msg_permission_required),
                        null,
                        request);
    }

    @Override
    public void onPermissionResult(PermissionManager.PermissionResult result) {
        if (result.isGranted()) {
            fragment.fetchLastLocation();
        }
        else {
            // Denial updates the screen only while the fragment is attached, because getActivity
            // and getString need a host; the changes run on the host's UI thread, hiding the
            // results and showing the location icon with the permission texts.
            if (fragment.isAdded()) {
                fragment.getActivity().runOnUiThread(() -> {
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.msg_permission_required), Toast.LENGTH_LONG).show();
                    fragment.showResults(false);
                    fragment.imageView.setImageResource(R.drawable.ic_location);
                    fragment.titleView.setText(R.string.permission_alert);
                    fragment.briefView.setText(R.string.permissin_in_location);
                });
            }
        }
    }
}
