/*
 * Fills RatingActivity's list and pull-to-refresh frame from the given root view by id, after the
 * base binding has run; a view that is missing or of the wrong type fails with an error naming the
 * field.
 */
package com.calnotix.astraea.usercenter.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class RatingActivity_ViewBinding<T extends RatingActivity> extends BaseTitleActivity_ViewBinding<T> {

    public RatingActivity_ViewBinding(T target, View source) {
        super(target, source);

        target.mRecycler = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecycler'", RecyclerView.class);
        target.mPtrFrame = Utils.findRequiredViewAsType(source, R.id.ptr, "field 'mPtrFrame'", PtrFrameLayout.class);
    }
}
