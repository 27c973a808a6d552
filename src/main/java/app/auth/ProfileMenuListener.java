/*
 * Shared stateless toolbar listener that forwards each clicked item to
 * ProfileAuthHelper.handleMenuItem and returns false, so the click is reported as not consumed.
 */
package app.auth;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

public final class ProfileMenuListener
        implements Toolbar.OnMenuItemClickListener {

    public static final ProfileMenuListener INSTANCE = new ProfileMenuListener();

    private ProfileMenuListener() {}

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        ProfileAuthHelper.handleMenuItem(menuItem);
        return false;
    }
}
