package app.chat.model;

import android.util.Log;

import com.parse.ParseConfig;
import com.parse.ParseException;

/**
 * Reads values of the server's Parse Config.
 */
public final class ConfigFetcher {
    public interface ConfigResultCallback {
        void onValue(String value);
    }

    private ConfigFetcher() {
    }

    /**
     * When the fetch fails, the last config fetched on this device answers instead.
     */
    public static void handleConfigResult(String key, String defaultValue, ConfigResultCallback callback,
                                          ParseConfig config, ParseException e) {
        if (e != null) {
            Log.w("ConfigFetcher", "config fetch failed", e);
            config = ParseConfig.getCurrentConfig();
        }
        // A key missing from the config, whether fetched or cached, yields defaultValue.
        callback.onValue(config.getString(key, defaultValue));
    }
}
