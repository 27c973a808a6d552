package app.swipe;

/**
 * How long a card takes to leave the stack, in milliseconds.
 */
public enum SlideSpeed {
    Slow(500),
    /**
     * Normal is the speed used for both drag swipes and the default swipe.
     */
    Normal(300),
    Fast(150);

    public final int duration;

    SlideSpeed(int duration) {
        this.duration = duration;
    }
}
