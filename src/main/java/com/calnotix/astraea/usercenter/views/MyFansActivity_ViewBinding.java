/*
 * Binds MyFansActivity's pull container and RecyclerView after the base class binding runs, and
 * reads the two grid spacings as pixel sizes. The required lookups throw if either id is missing
 * or has another view type.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class MyFansActivity_ViewBinding<T extends MyFansActivity> extends BaseTitleActivity_ViewBinding<T> {

    public MyFansActivity_ViewBinding(T target, View source) {
        super(target, source);

        target.mPtrFrame = Utils.findRequiredViewAsType(source, R.id.ptr, "field 'mPtrFrame'", PtrFrameLayout.class);
        target.mRecycler = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecycler'", RecyclerView.class);

        // Resources come from the bound view, and the x130 and y68 dimensions are rounded to whole
        // pixels.
        Resources res = source.getResources();
        target.mGirdHorizontalSpacing = res.getDimensionPixelSize(R.dimen.x130);
        target.mGirdVerticalSpacing = res.getDimensionPixelSize(R.dimen.y68);
    }
}
