/*
 * Looks up MyInviteActivity's balance TextView and RecyclerView by id during ButterKnife.bind,
 * failing with the quoted field name if either view is absent from the layout.
 */
package com.calnotix.astraea.usercenter.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class MyInviteActivity_ViewBinding<T extends MyInviteActivity> extends BaseTitleActivity_ViewBinding<T> {
  public MyInviteActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.mTvInviteBalance = Utils.findRequiredViewAsType(source, R.id.tv_invite_balance, "field 'mTvInviteBalance'", TextView.class);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
  }
}
