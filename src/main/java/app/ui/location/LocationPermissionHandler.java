/*
 * Reacts to the outcome of a location permission request for the encounters controller. When a
 * rationale is needed it has the shared PermissionManager show the permission-required message for
 * the pending request; a grant goes to onLocationPermissionGranted.
 */
package app.ui.location;

import android.widget.Toast;

import com.mirorex.chatl.R;

import app.permissions.core.PermissionManager;

public class LocationPermissionHandler implements PermissionManager.PermissionCallback
{
    public final EncountersController fragment;

    public LocationPermissionHandler(EncountersController encountersController)
    {
        fragment = encountersController;
    }

    @Override
    public void onRationaleNeeded(PermissionManager.PermissionRequest request, String... perms) {

        // Shows the permission-required message before the request is asked again.
        PermissionManager.instance.showRationale(
                null,
                fragment.getString(R.string.msg_permission_required),
                null,
                request
        );
    }

    @Override
    public void onPermissionResult(PermissionManager.PermissionResult result) {
        if(result.isGranted())
        {
            fragment.onLocationPermissionGranted();
        }
        else
        {
            // A denial shows the permission-required toast, switches location off in the
            // controller and resets the icon, title and message to the permission alert, so the
            // screen shows the missing permission.
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.msg_permission_required), Toast.LENGTH_LONG).show();
            fragment.setLocationEnabled(false);
            fragment.locationIcon.setImageResource(R.drawable.ic_location);
            fragment.permissionTitle.setText(R.string.permission_alert);
            fragment.permissionMessage.setText(R.string.permissin_in_location);
        }
    }
}
