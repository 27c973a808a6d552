/*
 * Turns its first child into a header that toggles the second child's visibility, and reports each
 * change to registered listeners. Both expand and collapse go through setExpanded. The animate
 * argument does not change what happens here.
 */
package com.mirorex.chatl.modules.expansionpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A panel of two children: a header, and a content that a tap on the header shows or hides. It
 * starts collapsed.
 */
public class ExpansionLayout extends LinearLayout {
    public interface Listener {
        void onExpansionChanged(ExpansionLayout panel, boolean expanded);
    }

    public final List<Listener> listeners = new ArrayList<>();
    public boolean expanded;

    public ExpansionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Requires at least two children after inflation; any further children are left alone.
        getChildAt(0).setOnClickListener(v -> {
            if (expanded) {
                collapse(true);
            } else {
                expand(true);
            }
        });
        // Hidden directly, without notifying listeners, to match the initial expanded value of
        // false.
        getChildAt(1).setVisibility(View.GONE);
    }

    public void expand(boolean animate) {
        setExpanded(true);
    }

    public void collapse(boolean animate) {
        setExpanded(false);
    }

    private void setExpanded(boolean expand) {
        // Repeated calls in the same state do nothing, so listeners only hear about real changes.
        if (expanded != expand) {
            expanded = expand;
            getChildAt(1).setVisibility(expand ? View.VISIBLE : View.GONE);
            // Iterates over a copy, so a listener may add or remove listeners during the callback.
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onExpansionChanged(this, expand);
            }
        }
    }
}
