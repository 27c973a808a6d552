/*
 * Writes single boolean or int values to the private application_preferences file. Each put
 * reopens the preferences with a fresh editor and calls apply, so the value is visible in memory
 * at once but reaches disk later.
 */
package app.widget;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public Context context;

    public PreferenceStore(Context context) {
        this.context = context;
    }

    public void putBoolean(String preference, boolean value) {
        this.preferences = context.getSharedPreferences("application_preferences", Context.MODE_PRIVATE);
        this.editor = preferences.edit();
        editor.putBoolean(preference, value);
        editor.apply();
    }

    public void putInt(String preference, int value) {
        this.preferences = context.getSharedPreferences("application_preferences", Context.MODE_PRIVATE);
        this.editor = preferences.edit();
        editor.putInt(preference, value);
        editor.apply();
    }
}
