/*
 * Adds a fixed gap after every item of a RecyclerView except the last, below each item in vertical
 * lists or to its right in horizontal ones.
 */
package com.calnotix.astraea.common.widgets;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EdgeSpacingItemDecoration extends RecyclerView.ItemDecoration{
    private final int spacing;
    private final int orientation;

    /**
     * With no orientation given, the list is treated as vertical.
     */
    public EdgeSpacingItemDecoration(int space) {
        this(LinearLayoutManager.VERTICAL, space);
    }

    public EdgeSpacingItemDecoration(int orientation, int space) {
        this.spacing = space;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Skipping the last adapter position keeps the spacing between items only. With 3 items,
        // positions 0 and 1 get the gap and position 2 gets none.
        if(parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1){
            if(orientation == LinearLayoutManager.HORIZONTAL){
                outRect.right = spacing;
            }else {
                outRect.bottom = spacing;
            }
        }
    }
}
