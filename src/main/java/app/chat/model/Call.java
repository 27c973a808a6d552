/*
 * Wraps a row of the Parse Calls class; only isAccepted fetches missing data, and it reports false
 * when that fetch fails.
 */
package app.chat.model;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;

@ParseClassName("Calls")
public class Call extends ParseObject {
    public Call() {
        super("_Automatic");
    }

    public String getDuration() {
        return getString("duration");
    }

    public boolean isAccepted() {
        try {
            // fetchIfNeeded is synchronous, so this can block the calling thread on the network.
            return fetchIfNeeded()
                    .getBoolean("accepted");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isVoiceCall() {
        return getBoolean("isVoiceCall");
    }

    public void setDuration(String duration) {
        put("duration", duration);
    }
}
