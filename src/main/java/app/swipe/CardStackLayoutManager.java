/*
 * Positions cards for the swipe stack: each layout pass scraps the current views and re-adds up to
 * VISIBLE_CARDS of them at the top-left corner of the padding, each sized by its own measure.
 */
package app.swipe;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the first cards out on top of each other inside the padding, the card at position 0 on top.
 */
public class CardStackLayoutManager extends RecyclerView.LayoutManager {
    public static final int VISIBLE_CARDS = 3;

    public static class Settings {
        public SlideAnimation swipeAnimation = new SlideAnimation(SlideDirection.Right, SlideSpeed.Normal.duration, null, null);
    }

    public final Settings settings = new Settings();

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scrapping first lets getViewForPosition reuse these views rather than add duplicates.
        detachAndScrapAttachedViews(recycler);
        // Adding from the deepest card upward makes position 0 the last one added, so it draws on
        // top. With 5 items, positions 2, 1 and 0 are laid out; with none, the loop does not run.
        for (int position = Math.min(VISIBLE_CARDS, state.getItemCount()) - 1; position >= 0; position--) {
            View card = recycler.getViewForPosition(position);
            addView(card);
            measureChildWithMargins(card, 0, 0);
            layoutDecoratedWithMargins(card, getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + getDecoratedMeasuredWidth(card), getPaddingTop() + getDecoratedMeasuredHeight(card));
        }
    }
}
