/*
 * Binds the fragment's pull-to-refresh frame and recycler view by id, and reads its background
 * color with the context's theme and its grid spacing in pixels. unbind clears both view fields
 * and the target reference, and a second call throws IllegalStateException.
 */
package com.calnotix.astraea.feed.views;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.calnotix.astraea.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class UserShowcaseFragment_ViewBinding<T extends UserShowcaseFragment> implements Unbinder {
  protected T target;

  public UserShowcaseFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or its view has another type, and the
    // field name goes into the error message.
    target.mPtrFrame = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ptr, "field 'mPtrFrame'", PtrFrameLayout.class);
    target.mRecycler = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecycler'", RecyclerView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    target.mBgColor = android.support.v4.content.res.ResourcesCompat.getColor(res, R.color.discovery_bg, theme);
    target.mGirdLayoutSpacing = res.getDimensionPixelSize(R.dimen.x16);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPtrFrame = null;
    target.mRecycler = null;

    this.target = null;
  }
}
