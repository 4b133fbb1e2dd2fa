/*
 * Puts a fixed gap on the left of every RecyclerView item except the one at adapter position 0, so
 * gaps appear only between items in a horizontal row.
 */
package com.calnotix.astraea.common.widgets;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LeftSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public LeftSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Position 0 gets no gap. A view with no position (-1) still gets one.
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.left = spacing;
        }
    }
}
