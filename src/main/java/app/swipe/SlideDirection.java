package app.swipe;

/**
 * Where a card leaves the stack: Right is a like, Left a dislike.
 */
public enum SlideDirection {
    Left,
    /**
     * Only Right leads to a like; a Left swipe just drops the card.
     */
    Right
}
