/*
 * Positions the attached view by its vertical translation: on each layout and each setState it
 * sits at 0 when expanded or is lifted by its own height when hidden. onLayoutChild records the
 * child, weakly, so that setState can move it later. A setState before the first layout only
 * stores the state, and the next layout applies it. The callback hears a change only when there
 * was a child to move.
 */
package com.mirorex.chatl.modules.topsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.ref.WeakReference;

/**
 * Lays its view out at the top of the CoordinatorLayout: expanded it shows whole, hidden it sits
 * above the top edge.
 */
public class TopSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_HIDDEN = 5;

    public abstract static class TopSheetCallback {
        public void onStateChanged(@NonNull View sheet, int newState) {
        }
    }

    public TopSheetCallback topSheetCallback;
    public int state = STATE_EXPANDED;
    /**
     * Weak, so the behavior does not keep a detached view alive.
     */
    private WeakReference<V> sheet;

    public TopSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        // The parent lays the child out first, so place reads its measured height.
        parent.onLayoutChild(child, layoutDirection);
        sheet = new WeakReference<>(child);
        place(child);
        return true;
    }

    public void setState(int state) {
        this.state = state;
        V child = sheet != null ? sheet.get() : null;
        if (child != null) {
            place(child);
            if (topSheetCallback != null) {
                topSheetCallback.onStateChanged(child, state);
            }
        }
    }

    private void place(V child) {
        // With a height of 200, hidden gives -200, which puts the bottom edge at the parent's top.
        child.setTranslationY(state == STATE_HIDDEN ? -child.getHeight() : 0);
    }
}
