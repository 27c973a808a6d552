/*
 * Draws one dot per page of a ViewPager and colours the current page's dot with the accent colour.
 * setViewPager subscribes to changes in the adapter's data and to page selection. Either event
 * rebuilds every dot through refreshDots.
 */
package com.mirorex.chatl.modules.dotsindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.mirorex.chatl.R;

/**
 * A row of dots, one a page of the pager, the current page's dot in the accent colour.
 */
public class SpringDotsIndicator extends LinearLayout {
    public ViewPager viewPager;

    public SpringDotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // The pager must already have its adapter, because getAdapter() is used here and in
        // refreshDots.
        pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshDots();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshDots();
            }
        });
        refreshDots();
    }

    public void refreshDots() {
        // All dots are discarded and rebuilt on every change, so the dot count always follows the
        // adapter's current count.
        removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.dot_size);
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(ContextCompat.getColor(getContext(),
                    i == viewPager.getCurrentItem() ? R.color.accent : R.color.dot_inactive));
            View view = new View(getContext());
            view.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            // A half-dot margin on each side gives one dot's width between neighbours. For
            // example, an 8 px dot gets 4 px on each side, which leaves 8 px between dots.
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(view, params);
        }
    }
}
