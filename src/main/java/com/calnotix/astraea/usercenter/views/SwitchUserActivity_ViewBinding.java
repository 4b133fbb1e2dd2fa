/*
 * Fills SwitchUserActivity's grid RecyclerView from the inflated view, and its two cell-spacing
 * fields from dimension resources as whole pixels.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class SwitchUserActivity_ViewBinding<T extends SwitchUserActivity> extends BaseTitleActivity_ViewBinding<T> {
  public SwitchUserActivity_ViewBinding(T target, View source) {
    super(target, source);

    // Throws with a message naming mRecycler if the layout lacks a RecyclerView with id rv.
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecycler'", RecyclerView.class);
    Resources res = source.getResources();
    target.mGirdHorizontalSpacing = res.getDimensionPixelSize(R.dimen.x130);
    target.mGirdVerticalSpacing = res.getDimensionPixelSize(R.dimen.y68);
  }
}
