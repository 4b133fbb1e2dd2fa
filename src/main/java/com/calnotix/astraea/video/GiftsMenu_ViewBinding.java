/*
 * Binds GiftsMenu's grid and balance text from a sheet view and sends both the confirm and top-up
 * taps to the one onClick(View), which tells them apart by id. Lookups throw if an id is missing,
 * and unbind clears the fields and listeners.
 */
package com.calnotix.astraea.video;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;

public class GiftsMenu_ViewBinding<T extends GiftsMenu> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach their listeners.
   */
  private View confirmView;

  private View topUpView;

  public GiftsMenu_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecyclerView'", RecyclerView.class);
    target.mTvRestMoney = Utils.findRequiredViewAsType(source, R.id.tv_rest_money, "field 'mTvRestMoney'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_top_up, "method 'onClick'");
    topUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a second unbind, since target is cleared at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.mTvRestMoney = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
    topUpView.setOnClickListener(null);
    topUpView = null;

    this.target = null;
  }
}
