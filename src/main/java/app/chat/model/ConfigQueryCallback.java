package app.chat.model;

import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;

/**
 * Adapts a Parse config fetch to ConfigFetcher, carrying the key and default value given at
 * construction so the result handler receives them with the fetched config.
 */
public final class ConfigQueryCallback implements ConfigCallback {
    public final String key;
    public final String defaultValue;
    public final ConfigFetcher.ConfigResultCallback callback;

    public ConfigQueryCallback(String key, String defaultValue, ConfigFetcher.ConfigResultCallback callback) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.callback = callback;
    }

    @Override
    public void done(ParseConfig parseConfig, ParseException e) {
        ConfigFetcher.handleConfigResult(key, defaultValue, callback, parseConfig, e);
    }
}
