/*
 * Binds MainFragment's annotated fields and click handlers to a view tree, and undoes them on
 * unbind. The constructor looks up the required views, attaches debounced listeners that forward
 * the search and fuli clicks to onClick, and resolves colors, dimensions and strings against the
 * source view's context. unbind clears the view fields and listeners, and a second call throws.
 */
package com.calnotix.astraea.feed.views;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class MainFragment_ViewBinding<T extends MainFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the listener attached to it.
   */
  private View searchView;

  private View fuliView;

  public MainFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    target.mPtrFrame = Utils.findRequiredViewAsType(source, R.id.ptr, "field 'mPtrFrame'", PtrFrameLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_search, "method 'onClick'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.frame_fuli, "method 'onClick'");
    fuliView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    Context context = source.getContext();
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    // Colors are resolved with the context's theme, so theme-dependent color resources resolve as
    // they do in the view.
    target.mColorFree = android.support.v4.content.res.ResourcesCompat.getColor(res, R.color.black, theme);
    target.mColorLiving = android.support.v4.content.res.ResourcesCompat.getColor(res, R.color.call_state_living, theme);
    target.mColorOffline = android.support.v4.content.res.ResourcesCompat.getColor(res, R.color.call_duration, theme);
    target.mGridSpace = res.getDimensionPixelSize(R.dimen.x20);
    target.mBeanSize = res.getDimensionPixelSize(R.dimen.x40);
    target.mTxtStatusFree = res.getString(R.string.status_free);
    target.mTxtStatusLiving = res.getString(R.string.status_live);
    target.mTxtStatusOffline = res.getString(R.string.status_offline);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRv = null;
    target.mPtrFrame = null;

    searchView.setOnClickListener(null);
    searchView = null;
    fuliView.setOnClickListener(null);
    fuliView = null;

    this.target = null;
  }
}
