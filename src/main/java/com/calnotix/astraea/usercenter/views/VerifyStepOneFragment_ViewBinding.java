/*
 * Connects VerifyStepOneFragment's annotated fields and click handler to the views of its layout,
 * and releases them again. The constructor looks up each required view, assigns it to the target,
 * and sends clicks on the avatar and on the nickname, gender and city frames to target.onClick
 * through debouncing listeners. The four clickable views are kept in fields only so unbind() can
 * detach their listeners.
 */
package com.calnotix.astraea.usercenter.views;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VerifyStepOneFragment_ViewBinding<T extends com.calnotix.astraea.usercenter.views.VerifyStepOneFragment> implements Unbinder {
  protected T target;

  private View sdvAvatarView;

  private View frameNicknameView;

  private View frameGenderView;

  private View frameCityView;

  /**
   * Each lookup fails with the quoted field or method name if the view is missing or has the wrong
   * type, so a layout change that drops a bound id shows up here.
   */
  public VerifyStepOneFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.sdv_avatar, "field 'mSdvAvatar' and method 'onClick'");
    target.mSdvAvatar = Utils.castView(view, R.id.sdv_avatar, "field 'mSdvAvatar'", SimpleDraweeView.class);
    // The avatar view is both a bound field and a click source, so one lookup serves both.
    sdvAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mNickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'mNickname'", TextView.class);
    target.mGender = Utils.findRequiredViewAsType(source, R.id.gender, "field 'mGender'", TextView.class);
    target.mEtWeight = Utils.findRequiredViewAsType(source, R.id.et_weight, "field 'mEtWeight'", EditText.class);
    target.mEtSanwei = Utils.findRequiredViewAsType(source, R.id.et_sanwei, "field 'mEtSanwei'", EditText.class);
    target.mEtTall = Utils.findRequiredViewAsType(source, R.id.et_tall, "field 'mEtTall'", EditText.class);
    target.mTvCity = Utils.findRequiredViewAsType(source, R.id.tv_city, "field 'mTvCity'", TextView.class);
    view = Utils.findRequiredView(source, R.id.frame_nickname, "method 'onClick'");
    frameNicknameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.frame_gender, "method 'onClick'");
    frameGenderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.frame_city, "method 'onClick'");
    frameCityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    // Nulling the target's view fields and removing the listeners means the fragment no longer
    // holds the destroyed view tree, and the views no longer hold the fragment.
    target.mSdvAvatar = null;
    target.mNickname = null;
    target.mGender = null;
    target.mEtWeight = null;
    target.mEtSanwei = null;
    target.mEtTall = null;
    target.mTvCity = null;

    sdvAvatarView.setOnClickListener(null);
    sdvAvatarView = null;
    frameNicknameView.setOnClickListener(null);
    frameNicknameView = null;
    frameGenderView.setOnClickListener(null);
    frameGenderView = null;
    frameCityView.setOnClickListener(null);
    frameCityView = null;

    this.target = null;
  }
}
