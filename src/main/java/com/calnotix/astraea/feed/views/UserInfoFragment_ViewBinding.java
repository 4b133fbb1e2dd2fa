/*
 * Connects UserInfoFragment's annotated fields to views in the inflated layout, routes taps on the
 * rating group to onClick, and fills mBeanSize from a dimension resource. unbind reverses this,
 * and the object cannot be reused after that.
 */
package com.calnotix.astraea.feed.views;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;

public class UserInfoFragment_ViewBinding<T extends UserInfoFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the listener from this view.
   */
  private View groupRatingView;

  @UiThread
  public UserInfoFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing view or a wrong type throws, and the quoted field name goes into the error
    // message.
    target.mTvCallState = Utils.findRequiredViewAsType(source, R.id.tv_call_state, "field 'mTvCallState'", TextView.class);
    target.mTvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'mTvDuration'", TextView.class);
    target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.rating, "field 'mRatingBar'", RatingBar.class);
    target.mLinearIndustry = Utils.findRequiredViewAsType(source, R.id.linear_industry, "field 'mLinearIndustry'", LinearLayout.class);
    target.mLinearCharacter = Utils.findRequiredViewAsType(source, R.id.linear_character, "field 'mLinearCharacter'", LinearLayout.class);
    target.mIndustry = Utils.findRequiredView(source, R.id.frame_industry, "field 'mIndustry'");
    target.mFrameCall = Utils.findRequiredView(source, R.id.frame_call, "field 'mFrameCall'");
    target.mCharacter = Utils.findRequiredView(source, R.id.frame_character, "field 'mCharacter'");
    target.mTvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mTvPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.group_rating, "method 'onClick'");
    groupRatingView = view;
    // Butterknife's debouncing listener drops taps that come in immediately after one already
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    Resources res = source.getResources();
    // Converted to whole pixels here, ready for the span builder.
    target.mBeanSize = res.getDimensionPixelSize(R.dimen.x40);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the target was cleared the first time.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.mTvCallState = null;
    target.mTvDuration = null;
    target.mRatingBar = null;
    target.mLinearIndustry = null;
    target.mLinearCharacter = null;
    target.mIndustry = null;
    target.mFrameCall = null;
    target.mCharacter = null;
    target.mTvPrice = null;

    // Removing the listener stops the view from keeping a reference to the fragment.
    groupRatingView.setOnClickListener(null);
    groupRatingView = null;

    this.target = null;
  }
}
