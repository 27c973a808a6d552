package app.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A stack of cards (with a CardStackLayoutManager): swipe() moves the top card out as the layout
 * manager's settings say, then tells the listener, which removes it from the adapter.
 */
public class CardStackView extends RecyclerView {
    public interface SwipeListener {
        void onCardSwiped(SlideDirection direction);
    }

    public SwipeListener swipeListener;

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void swipe() {
        CardStackLayoutManager manager = (CardStackLayoutManager) getLayoutManager();
        View top = manager.findViewByPosition(0);
        if (top == null) {
            return;
        }
        SlideAnimation animation = manager.settings.swipeAnimation;
        float distance = getWidth() * 1.5f;
        top.animate()
                .translationX(animation.direction == SlideDirection.Right ? distance : -distance)
                .setDuration(animation.duration)
                .setInterpolator(animation.interpolator)
                .withEndAction(() -> {
                    top.setTranslationX(0);
                    if (swipeListener != null) {
                        swipeListener.onCardSwiped(animation.direction);
                    }
                });
    }
}
