/*
 * Binds MessageFragment's views for Butter Knife. The constructor finds the two empty-state frames
 * and stores them on the target, then routes clicks on the login button to login(). unbind
 * reverses this by clearing the fields and removing the click listener. A second unbind throws
 * because target is already null.
 */
package com.calnotix.astraea.im.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;

public class MessageFragment_ViewBinding<T extends MessageFragment> implements Unbinder {
  protected T target;

  private View loginView;

  @UiThread
  public MessageFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mFrameEmpty = Utils.findRequiredViewAsType(source, R.id.msg_empty, "field 'mFrameEmpty'", FrameLayout.class);
    target.mFrameEmptyContainer = Utils.findRequiredViewAsType(source, R.id.msg_empty_container, "field 'mFrameEmptyContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_login, "method 'login'");
    loginView = view;
    // Butter Knife's debouncing listener ignores taps that come too close together, so a quick
    // double tap calls login once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.login();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mFrameEmpty = null;
    target.mFrameEmptyContainer = null;
    loginView.setOnClickListener(null);
    loginView = null;

    this.target = null;
  }
}
