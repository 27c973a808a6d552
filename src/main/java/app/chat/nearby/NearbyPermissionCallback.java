package app.chat.nearby;

import android.widget.Toast;

import com.mirorex.chatl.R;

public class NearbyPermissionCallback implements f.g.a.a.b {

    public final NearbyUsersFragment fragment;

    public NearbyPermissionCallback(NearbyUsersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(f.g.a.a.c_2 request, String... permissions) {
        f.g.a.a.d_5.f(null,
                        fragment.getString(R.string.msg_permission_required),
                        null,
                        request);
    }

    @Override
    public void b(f.g.a.a.f_2 result) {
        // Granted: reads the last known location; denied: shows the permission prompt state
        // instead of results.
        if (result.a()) {
            fragment.fetchLastLocation();
        }
        else {
            // Skips UI work once the fragment is detached, since getActivity() would be null and
            // the calls would throw.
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
