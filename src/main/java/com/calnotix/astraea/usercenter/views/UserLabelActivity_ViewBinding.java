/*
 * Binds UserLabelActivity by setting only the required RecyclerView; the activity adds its own
 * click and touch listeners, so this binding sets up no click handling.
 */
package com.calnotix.astraea.usercenter.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class UserLabelActivity_ViewBinding<T extends UserLabelActivity> extends BaseTitleActivity_ViewBinding<T> {
    public UserLabelActivity_ViewBinding(T target, View source) {
        super(target, source);

        target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    }
}
