/*
 * Binds SearchActivity's search field and result list, and routes clicks on the cancel view to
 * `onClick` through a debouncing listener. `unbind` may run once. It nulls both fields, detaches
 * the listener and forgets the target.
 */
package com.calnotix.astraea.feed.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.calnotix.astraea.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

@SuppressWarnings("unchecked")
public class SearchActivity_ViewBinding<T extends SearchActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so `unbind` can remove the click listener it set.
   */
  private View cancelView;

  public SearchActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mEtSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mEtSearch'", EditText.class);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    cancelView = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClick'");
    // The debouncing listener suppresses rapid repeat clicks, so a double tap calls `onClick` and
    // `finish` once.
    cancelView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view
      ) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEtSearch = null;
    target.mRv = null;

    // Detaching the listener releases the anonymous listener's reference to the activity held by
    // the cancel view.
    cancelView.setOnClickListener(null);
    cancelView = null;

    this.target = null;
  }
}
