/*
 * Spaces the cells of a RecyclerView that uses a GridLayoutManager. Each cell gets half the
 * horizontal and vertical gap on every side, so two neighbours add up to one full gap. Flags can
 * drop the gap on the outer left column, the outer right column and the first row. Any other
 * layout manager gets no offsets.
 */
package com.calnotix.astraea.common.widgets;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private boolean removeLeftEdge;
    private boolean removeRightEdge;
    private boolean removeTopEdge;
    private boolean hasHeader;
    private int horizontalSpacing;
    private int verticalSpacing;

    public GridSpacingItemDecoration(int horizontalSpacing, int verticalSpacing, boolean removeLeftEdge, boolean removeRightEdge, boolean removeTopEdge) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.removeLeftEdge = removeLeftEdge;
        this.removeRightEdge = removeRightEdge;
        this.removeTopEdge = removeTopEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Integer halving drops an odd remainder. A spacing of 9 gives 4 per side, so neighbouring
        // cells end up 8 apart.
        int halfHorizontalSpacing = horizontalSpacing / 2;
        int halfVerticalSpacing = verticalSpacing / 2;

        int childAdapterPosition = parent.getChildAdapterPosition(view);
        if (hasHeader) {
            if (childAdapterPosition == 0) {
                outRect.left = 0;
                outRect.right = 0;
                outRect.top = 0;
                return;
            }
            // Skip the header when computing grid positions
            if (childAdapterPosition > 0) {
                childAdapterPosition--;
            }
        }

        // A position of -1 (RecyclerView.NO_POSITION) means the view is not bound to an adapter
        // item, for example while it is being removed, so no offsets are set.
        if (childAdapterPosition == -1) {
            return;
        }

        int spanCount = getSpanCount(parent);
        // -1 here means the layout manager is not a GridLayoutManager; the cell is left without
        // spacing.
        if (spanCount == -1) {
            return;
        }

        // The column comes from the position alone, which assumes each item spans one column. With
        // 3 columns, position 7 gives index 1, the middle column.
        int spanIndex = childAdapterPosition % spanCount;

        if (spanCount >= 1) {
            // Half gaps on all four sides: a vertical spacing of 16 gives 8 top and 8 bottom, so
            // rows sit 16 apart.
            outRect.top = halfVerticalSpacing;
            outRect.bottom = halfVerticalSpacing;
            outRect.left = halfHorizontalSpacing;
            outRect.right = halfHorizontalSpacing;

            if ((removeLeftEdge) && (isFirstColumn(spanIndex))) {
                outRect.left = 0;
            }
            if ((removeRightEdge) && (isLastColumn(spanIndex, spanCount))) {
                outRect.right = 0;
            }
            // Positions below the span count form the first row. With 3 columns, positions 0 to 2
            // lose their top gap.
            if ((removeTopEdge) && (childAdapterPosition < spanCount)) {
                outRect.top = 0;
            }
        }
    }

    private int getSpanCount(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if ((layoutManager instanceof GridLayoutManager)) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    private boolean isFirstColumn(int position) {
        return position == 0;
    }

    private boolean isLastColumn(int position, int spanCount) {
        return position == spanCount - 1;
    }
}
