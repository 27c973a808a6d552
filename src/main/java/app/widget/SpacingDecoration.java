/*
 * Gives every RecyclerView item equal space on all four sides, using the pixel size of a dimension
 * resource. Adjacent items end up twice that far apart: with 8px spacing, there are 16px between
 * items.
 */
package app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    public int spacing;

    public SpacingDecoration(Context context, int id) {
        spacing = context.getResources().getDimensionPixelSize(id);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView rv, RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
