/*
 * Binds the pull frame, recycler view and five spacing sizes of MainUsersFragment for ButterKnife.
 * Views are looked up by id and must exist with the right type. Each dimension resource is read as
 * whole pixels, so y40 fills both vertical spacings. unbind clears only the two view fields and
 * the target, leaving the int fields as they are, and throws on a second call.
 */
package com.calnotix.astraea.feed.views;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class MainUsersFragment_ViewBinding<T extends MainUsersFragment> implements Unbinder {
    protected T target;

    public MainUsersFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mPtrFrame = Utils.findRequiredViewAsType(source, R.id.fr_main_ptr, "field 'mPtrFrame'", PtrFrameLayout.class);
        target.mRecycler = Utils.findRequiredViewAsType(source, R.id.fr_main_rv, "field 'mRecycler'", RecyclerView.class);
        Resources res = source.getResources();
        target.mLatestHorizontalSpacing = res.getDimensionPixelSize(R.dimen.x15);
        target.mLatestVerticalSpacing = res.getDimensionPixelSize(R.dimen.y40);
        target.mHotHorizontalSpacing = res.getDimensionPixelSize(R.dimen.x20);
        target.mHotVerticalSpacing = res.getDimensionPixelSize(R.dimen.y40);
        target.mBeanSize = res.getDimensionPixelSize(R.dimen.x40);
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
