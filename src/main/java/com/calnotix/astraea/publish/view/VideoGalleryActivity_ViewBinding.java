/*
 * Binds VideoGalleryActivity after the base title-screen binding: it looks up the grid view, wires
 * the toolbar's more button to onClickSend, and reads the cell size and spacing in pixels.
 */
package com.calnotix.astraea.publish.view;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class VideoGalleryActivity_ViewBinding<T extends VideoGalleryActivity> extends BaseTitleActivity_ViewBinding<T> {
    public VideoGalleryActivity_ViewBinding(final T object, View view) {
        super(object, view);
        object.mRv = Utils.findRequiredViewAsType(view, R.id.rv, "field 'mRv'", RecyclerView.class);
        toolbarMoreView = Utils.findRequiredView(view, R.id.toolbar_tv_more, "method 'onClickSend'");
        // The debouncing listener drops rapid repeat taps, so one quick press sends a single
        // onClickSend.
        toolbarMoreView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                object.onClickSend();
            }
        });
        Resources resources = view.getResources();
        object.mItemSize = resources.getDimensionPixelSize(R.dimen.x262);
        object.mItemSpacing = resources.getDimensionPixelSize(R.dimen.x8);
    }

    private View toolbarMoreView;
}
