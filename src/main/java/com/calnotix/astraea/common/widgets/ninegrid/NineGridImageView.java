/*
 * Each setImagesData picks the image list, trims or adds SimpleDraweeView children to match up to
 * nine, has the adapter bind each one and requests layout. onMeasure then sizes the cells from the
 * child count, and onLayout places them row by row. Binding uses the adapter held at that moment
 * and is skipped while none is set, so setAdapter comes first. Each cell's click passes the index
 * at which the cell was added, and that index stays correct because children are only added or
 * removed at the end.
 */
package com.calnotix.astraea.common.widgets.ninegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.model.entity.ImageInfo;
import com.calnotix.astraea.model.entity.MomentInfo;

import java.util.List;

/**
 * Up to nine thumbnails of a moment in a grid: three columns (two for four images); a single image
 * gets one larger cell shaped by its size. Cells are reused when the grid is bound again.
 */
public class NineGridImageView extends ViewGroup {
    private static final int MAX_COUNT = 9;

    private NineGridAdapter<ImageInfo> adapter;
    private int listPosition;
    private MomentInfo moment;
    private List<ImageInfo> images;
    private final int gap;

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(NineGridAdapter<ImageInfo> adapter, int listPosition) {
        this.adapter = adapter;
        this.listPosition = listPosition;
    }

    /**
     * Shows the moment's thumbnails (its big images when it has no thumbnails); none hides the grid.
     */
    public void setImagesData(MomentInfo moment) {
        this.moment = moment;
        images = null;
        if (moment != null && moment.images != null) {
            // A null or empty thumbnail list falls back to the big list; if that is null as well,
            // the grid is hidden.
            images = moment.images.small != null && !moment.images.small.isEmpty() ? moment.images.small : moment.images.big;
        }
        int count = images == null ? 0 : Math.min(images.size(), MAX_COUNT);
        setVisibility(count == 0 ? GONE : VISIBLE);
        // Removing from the end keeps every remaining child at the index that its click listener
        // captured.
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < count) {
            final int index = getChildCount();
            SimpleDraweeView cell = new SimpleDraweeView(getContext());
            cell.setBackgroundColor(0xFFEEEEEE);
            cell.setOnClickListener(v -> onCellClick(index));
            addView(cell);
        }
        for (int i = 0; i < count; i++) {
            if (adapter != null) {
                adapter.bindImage(getContext(), (SimpleDraweeView) getChildAt(i), images.get(i), count == 1);
            }
        }
        requestLayout();
    }

    private void onCellClick(int index) {
        if (adapter != null && moment != null) {
            adapter.onItemClick(getContext(), index, moment, listPosition);
        }
    }

    private int columns() {
        // Four images make a 2x2 square, and any other count uses three columns. The result
        // follows the child count, so it matches the last setImagesData.
        return getChildCount() == 4 ? 2 : 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int height = 0;
        if (count == 1) {
            ImageInfo image = images.get(0);
            // A single image gets two thirds of the width and a height from its aspect ratio,
            // clamped between half and four thirds of that width. Example: width 300 gives a 200
            // cell, and a 1000x3000 image would be 600 tall but is capped at 266. An unknown size
            // gives a square.
            int cellWidth = width * 2 / 3;
            int cellHeight = image.width > 0 && image.height > 0 ? cellWidth * image.height / image.width : cellWidth;
            cellHeight = Math.max(cellWidth / 2, Math.min(cellHeight, cellWidth * 4 / 3));
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
            height = cellHeight;
        } else if (count > 1) {
            // Cells are a third of the width less two gaps even when there are two columns, so
            // four images fill two thirds of the row. Example: width 300 and gap 12 give 92 cells;
            // five images make (5+2)/3 = 2 rows, 2*92+12 = 196 tall.
            int cell = (width - gap * 2) / 3;
            int rows = (count + columns() - 1) / columns();
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
            }
            height = rows * cell + (rows - 1) * gap;
        }
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = columns();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The column is i % columns and the row is i / columns; with four images columns is 2,
            // so image 2 goes to row 1, column 0.
            int left = (i % columns) * (child.getMeasuredWidth() + gap);
            int top = getPaddingTop() + (i / columns) * (child.getMeasuredHeight() + gap);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
