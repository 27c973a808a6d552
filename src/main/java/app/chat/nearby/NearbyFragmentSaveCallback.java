/*
 * Hands a Parse save result to NearbyUsersFragment.handleLocationResult, so the fragment reacts to
 * a null exception on success or the ParseException on failure.
 */
package app.chat.nearby;

import com.parse.ParseException;
import com.parse.SaveCallback;

public final class NearbyFragmentSaveCallback implements SaveCallback {

    public final NearbyUsersFragment fragment;

    public NearbyFragmentSaveCallback(NearbyUsersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void done(ParseException exception) {
        fragment.handleLocationResult(exception);
    }
}
