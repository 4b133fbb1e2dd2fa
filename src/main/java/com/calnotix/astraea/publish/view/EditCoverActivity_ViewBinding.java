/*
 * Binds EditCoverActivity after the base title bindings: it finds the list and the large cover by
 * id, sends debounced taps on the toolbar's more text to onClick, and reads the border colour,
 * border width and thumbnail size from resources.
 */
package com.calnotix.astraea.publish.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditCoverActivity_ViewBinding<T extends EditCoverActivity> extends BaseTitleActivity_ViewBinding<T> {
    private View moreView;

	public EditCoverActivity_ViewBinding(final T target, View source) {
        super(target, source);

        target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
        target.mCover = Utils.findRequiredViewAsType(source, R.id.edit_cover, "field 'mCover'", SimpleDraweeView.class);

        moreView = Utils.findRequiredView(source, R.id.toolbar_tv_more, "method 'onClick'");
        // The debouncing listener drops taps that arrive in quick succession, so one press does
        // not start confirmation twice.
        moreView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
        Context context = source.getContext();
        Resources res = context.getResources();
        target.mColor = android.support.v4.content.ContextCompat.getColor(context, R.color.selected_cover);
        // getDimension keeps the border width as a fractional float; getDimensionPixelSize below
        // rounds the thumbnail size to whole pixels.
        target.mBorderWidth = res.getDimension(R.dimen.y6);
        target.mSize = res.getDimensionPixelSize(R.dimen.x126);
    }
}
