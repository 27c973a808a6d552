/*
 * Shared stateless toolbar listener that forwards each clicked item to
 * SettingsMenuHelper.handleMenuItem and returns false, so the click is reported as not consumed.
 */
package app.auth;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

public final class SettingsMenuListener
        implements Toolbar.OnMenuItemClickListener {

    public static final SettingsMenuListener INSTANCE = new SettingsMenuListener();

    private SettingsMenuListener() {}

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        SettingsMenuHelper.handleMenuItem(menuItem);
        return false;
    }
}
