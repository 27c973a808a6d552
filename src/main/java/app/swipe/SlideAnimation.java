package app.swipe;

import android.view.animation.Interpolator;

/**
 * How the next swipe moves the top card out.
 */
public class SlideAnimation {
    public final SlideDirection direction;
    /**
     * In milliseconds, as SlideSpeed gives it, and passed to setDuration unchanged.
     */
    public final int duration;
    public final Interpolator interpolator;

    /**
     * The last argument is unused.
     */
    public SlideAnimation(SlideDirection direction, int duration, Interpolator interpolator, Object unused) {
        this.direction = direction;
        this.duration = duration;
        this.interpolator = interpolator;
    }
}
