/*
 * Wires CallWaitingActivity's views and click handlers from an inflated layout. Six fields are
 * looked up by id, and the cancel, accept and refuse views call onCancel, onAccept and onRefused
 * through ButterKnife's debouncing listeners. unbind reverses this once, clearing the fields and
 * detaching each listener.
 */
package com.calnotix.astraea.video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;

public class CallWaitingActivity_ViewBinding<T extends CallWaitingActivity> implements Unbinder {
  protected T target;

  /**
   * The clicked views are kept so unbind can remove their listeners; accept and refuse have no
   * field on the activity.
   */
  private View acceptView;

  private View cancelView;

  private View refuseView;

  /**
   * Each lookup throws if the id is missing or has the wrong type, and the quoted text names the
   * field or method in that error. The cancel view serves both as mBtnCancelCall and as the
   * onCancel trigger.
   */
  public CallWaitingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.sdv_avatar, "field 'mAvatar'", SimpleDraweeView.class);
    target.mTvNickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'mTvNickname'", TextView.class);
    target.mTvWait = Utils.findRequiredViewAsType(source, R.id.wait, "field 'mTvWait'", TextView.class);
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.activity_received_calling, "field 'mRoot'", FrameLayout.class);
    target.mCallChoice = Utils.findRequiredViewAsType(source, R.id.call_choice, "field 'mCallChoice'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.cancel, "field 'mBtnCancelCall' and method 'onCancel'");
    target.mBtnCancelCall = view;
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.accept, "method 'onAccept'");
    acceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAccept();
      }
    });
    view = Utils.findRequiredView(source, R.id.refuse, "method 'onRefused'");
    refuseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRefused();
      }
    });
  }

  /**
   * Because target is cleared at the end, a second call throws IllegalStateException.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAvatar = null;
    target.mTvNickname = null;
    target.mTvWait = null;
    target.mRoot = null;
    target.mCallChoice = null;
    target.mBtnCancelCall = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    acceptView.setOnClickListener(null);
    acceptView = null;
    refuseView.setOnClickListener(null);
    refuseView = null;

    this.target = null;
  }
}
