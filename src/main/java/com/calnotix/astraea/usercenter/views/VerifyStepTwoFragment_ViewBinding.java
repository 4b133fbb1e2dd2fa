/*
 * Wires a VerifyStepTwoFragment to its inflated layout. It looks up the recycler view and the
 * cover image, sends taps on the cover to the fragment's onClick through a debouncing listener,
 * and copies three dimension resources into the fragment as pixel sizes. The cover view is kept so
 * that unbind can detach its listener. unbind then clears the view fields and drops the target,
 * and the binding is not meant to be used after that.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;

public class VerifyStepTwoFragment_ViewBinding<T extends VerifyStepTwoFragment> implements Unbinder {
  protected T target;

  private View coverView;

  public VerifyStepTwoFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.cover, "field 'mCover' and method 'onClick'");
    target.mCover = Utils.castView(view, R.id.cover, "field 'mCover'", SimpleDraweeView.class);
    coverView = view;
    // The same view instance is both stored as mCover and given the click listener, so its tap
    // passes the cover itself to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });

    Resources res = source.getResources();
    target.mCoverSize = res.getDimensionPixelSize(R.dimen.x490);
    target.mGridSpacing = res.getDimensionPixelSize(R.dimen.x8);
    target.mItemSize = res.getDimensionPixelSize(R.dimen.x249);
  }

  @Override
  public void unbind() {
    T target = this.target;
    target.mRecyclerView = null;
    target.mCover = null;
    coverView.setOnClickListener(null);
    coverView = null;
    this.target = null;
  }

}
