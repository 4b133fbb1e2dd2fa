package com.calnotix.astraea.feed.views;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Wires HotUsersActivity to its layout: it finds the list and pull-to-refresh views by id and
 * reads the bean icon size in pixels. A debouncing click listener on the toolbar's more button
 * calls onClick with the tapped view. Any missing required view makes the lookup throw.
 */
public class HotUsersActivity_ViewBinding<T extends HotUsersActivity> extends BaseTitleActivity_ViewBinding<T> {
  private View target1;

  public HotUsersActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    target.mPtr = Utils.findRequiredViewAsType(source, R.id.ptr, "field 'mPtr'", PtrFrameLayout.class);
    view = Utils.findRequiredView(source, R.id.toolbar_tv_more, "method 'onClick'");
    // The clicked view is also kept in a field of this binding.
    target1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });

    Resources res = source.getResources();
    target.mBeanSize = res.getDimensionPixelSize(R.dimen.x40);
  }
}
