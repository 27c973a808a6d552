/*
 * Touch handling records where a press began and takes over the gesture once it moves sideways
 * past the touch slop. It then drags the top card, and on release either swipes the card out or
 * springs it back. A swipe by gesture writes its direction into the layout manager's settings,
 * which swipe() reads, so gestures and direct calls share one path.
 */
package app.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A stack of cards (with a CardStackLayoutManager): swipe() moves the top card out as the layout
 * manager's settings say, then tells the listener, which removes it from the adapter. The top card
 * follows a horizontal drag; let go past a quarter of the width, it is swiped out that way.
 */
public class CardStackView extends RecyclerView {
    public interface SwipeListener {
        void onCardSwiped(SlideDirection direction);
    }

    public SwipeListener swipeListener;
    private float downX;

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // downX is recorded here because the child may consume the down event before onTouchEvent
        // sees it.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
        }
        // Only horizontal travel counts, so vertical moves stay with the children.
        return e.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(e.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        CardStackLayoutManager manager = (CardStackLayoutManager) getLayoutManager();
        View top = manager.findViewByPosition(0);
        if (top == null) {
            return false;
        }
        // Horizontal offset from the press, for example 300 px.
        float dx = e.getX() - downX;
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            top.setTranslationX(dx);
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 4f) {
            // With a width of 1080 the threshold is 270, so a dx of 300 goes Right and a dx of
            // -300 goes Left.
            manager.settings.swipeAnimation = new SlideAnimation(dx > 0 ? SlideDirection.Right : SlideDirection.Left,
                    SlideSpeed.Normal.duration, null, null);
            swipe();
        } else if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
            // Up or cancel short of the threshold animates the card back to its rest position.
            top.animate().translationX(0);
        }
        return true;
    }

    public void swipe() {
        CardStackLayoutManager manager = (CardStackLayoutManager) getLayoutManager();
        View top = manager.findViewByPosition(0);
        if (top == null) {
            return;
        }
        SlideAnimation animation = manager.settings.swipeAnimation;
        // 1.5 widths carries the card fully off screen, for example 1620 px at a width of 1080.
        float distance = getWidth() * 1.5f;
        top.animate()
                .translationX(animation.direction == SlideDirection.Right ? distance : -distance)
                .setDuration(animation.duration)
                .setInterpolator(animation.interpolator)
                .withEndAction(() -> {
                    // The offset is reset before the listener runs so the recycled view returns to
                    // its place; the listener then removes position 0.
                    top.setTranslationX(0);
                    if (swipeListener != null) {
                        swipeListener.onCardSwiped(animation.direction);
                    }
                });
    }
}
