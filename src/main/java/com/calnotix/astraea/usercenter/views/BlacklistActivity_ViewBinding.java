/*
 * Binds the view with id rv to the activity's mRv field after the base title bindings.
 * findRequiredViewAsType throws if that view is missing or is not a RecyclerView.
 */
package com.calnotix.astraea.usercenter.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class BlacklistActivity_ViewBinding<T extends BlacklistActivity> extends BaseTitleActivity_ViewBinding<T> {
    public BlacklistActivity_ViewBinding(T activity, View view) {
        super(activity, view);
        activity.mRv = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.rv, "field 'mRv'", RecyclerView.class);
    }
}
