/*
 * Finds the RecyclerView and the pull-to-refresh frame by id in the source view and assigns them
 * to the activity's fields, after the base binding has bound its own views. The required lookups
 * throw if a view is missing or is of the wrong type.
 */
package com.calnotix.astraea.im;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class IMRecommendActivity_ViewBinding<T extends IMRecommendActivity> extends BaseTitleActivity_ViewBinding<T> {
    public IMRecommendActivity_ViewBinding(T target, View source) {
        super(target, source);

        target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
        target.mPtrFrame = Utils.findRequiredViewAsType(source, R.id.ptr, "field 'mPtrFrame'", PtrFrameLayout.class);
    }
}
