/*
 * Binds OrderDetailActivity's RecyclerView and pull container from the source view after the base
 * binding runs. The required lookups throw if an id is missing or has another view type.
 */
package com.calnotix.astraea.usercenter.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class OrderDetailActivity_ViewBinding<T extends OrderDetailActivity> extends BaseTitleActivity_ViewBinding<T> {
  public OrderDetailActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    target.mPtrFrame = Utils.findRequiredViewAsType(source, R.id.ptr, "field 'mPtrFrame'", PtrFrameLayout.class);
  }
}
