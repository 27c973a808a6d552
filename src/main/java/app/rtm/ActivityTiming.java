package app.rtm;

/**
 * Timing constants of the users' activity, and the log tag of the user model.
 */
public final class ActivityTiming {
    public static final String TAG = "ActivityTiming";
    /**
     * A user seen longer ago than this shows as away, and longer ago than OFFLINE_MILLIS as offline.
     */
    public static final long AWAY_MILLIS = 5 * 60 * 1000L;
    /**
     * Thirty minutes. A user last seen between five and thirty minutes ago shows as away.
     */
    public static final long OFFLINE_MILLIS = 30 * 60 * 1000L;

    private ActivityTiming() {
    }
}
