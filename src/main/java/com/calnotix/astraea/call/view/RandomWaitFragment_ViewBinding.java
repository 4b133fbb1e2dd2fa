/*
 * Binds RandomWaitFragment's gender icon and a debounced hang-up listener that calls onHangup, and
 * undoes both in unbind, which throws if called a second time.
 */
package com.calnotix.astraea.call.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;

public class RandomWaitFragment_ViewBinding<T extends RandomWaitFragment> implements Unbinder {
  protected T target;

  private View viewHangup;

  public RandomWaitFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mIvGender = Utils.findRequiredViewAsType(source, R.id.iv_gender, "field 'mIvGender'", ImageView.class);
    // The hang-up view is not stored on the target; viewHangup is kept only so unbind can remove
    // its listener.
    view = Utils.findRequiredView(source, R.id.hangup, "method 'onHangup'");
    viewHangup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHangup();
      }
    });
  }

  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mIvGender = null;

    // Removing the listener stops the view from holding the fragment after unbind.
    viewHangup.setOnClickListener(null);
    viewHangup = null;

    this.target = null;
  }
}
