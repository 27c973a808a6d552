package app.auth;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

/**
 * Stateless toolbar menu listener shared through INSTANCE; it forwards every item to
 * HomeMenuHelper.
 */
public final class HomeMenuListener
        implements Toolbar.OnMenuItemClickListener {

    public static final HomeMenuListener INSTANCE = new HomeMenuListener();

    private HomeMenuListener() {}

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        HomeMenuHelper.handleMenuItem(menuItem);
        // Returning false marks the click as not consumed, so other handlers can still act on it.
        return false;
    }
}
