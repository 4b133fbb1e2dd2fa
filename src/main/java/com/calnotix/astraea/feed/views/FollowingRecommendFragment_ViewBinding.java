/*
 * Binds the views and spacing of FollowingRecommendFragment for ButterKnife. The constructor looks
 * up the recycler view and the pull frame by id, failing if either is missing or of another type,
 * and stores R.dimen.x20 as whole pixels in mSpace. unbind clears the two view fields and the
 * target, and a second call throws.
 */
package com.calnotix.astraea.feed.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class FollowingRecommendFragment_ViewBinding<T extends FollowingRecommendFragment> implements Unbinder {
    protected T target;

    public FollowingRecommendFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecyclerView'", RecyclerView.class);
        target.mPtrFrame = Utils.findRequiredViewAsType(source, R.id.ptr, "field 'mPtrFrame'", PtrFrameLayout.class);
        target.mSpace = source.getResources().getDimensionPixelSize(R.dimen.x20);
    }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.mPtrFrame = null;

    this.target = null;
  }
}
