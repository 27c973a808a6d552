package app.rtm;

/**
 * Timing constants of the users' activity, and the log tag of the user model.
 */
public final class ActivityTiming {
    public static final String TAG = "ActivityTiming";

    private ActivityTiming() {
    }
}
