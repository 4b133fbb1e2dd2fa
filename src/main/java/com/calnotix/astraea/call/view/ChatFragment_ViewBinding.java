/*
 * Binds ChatFragment's view fields and click handlers to views found under a root view, and undoes
 * the binding on unbind. The constructor looks up each required view by id and stores it in the
 * target's fields. It attaches debounced click listeners that forward to the target's onClick or
 * onHangup, and reads three pixel dimensions. Each clickable view is also kept in a private field
 * so unbind can detach its listener later. unbind must run once after the constructor: it nulls
 * the view fields, removes the four listeners and drops the target, so a second call throws.
 */
package com.calnotix.astraea.call.view;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;

public class ChatFragment_ViewBinding<T extends ChatFragment> implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can clear this view's click listener; where the target has a field, it
   * holds the same instance.
   */
  private View viewXindong;

  private View viewBtnPay;

  private View viewBtnFollow;

  private View viewHangup;

  public ChatFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming this description, if the id is missing from the layout, so
    // every id bound here must exist.
    view = Utils.findRequiredView(source, R.id.xindong, "field 'mXindong' and method 'onClick'");
    target.mXindong = view;
    viewXindong = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
    // still being handled, so a rapid double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mIvArrow = Utils.findRequiredView(source, R.id.iv_arrow, "field 'mIvArrow'");
    target.mTvXdTime = Utils.findRequiredViewAsType(source, R.id.tv_xd_time, "field 'mTvXdTime'", TextView.class);
    target.mNickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'mNickname'", TextView.class);
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", SimpleDraweeView.class);
    target.mUserInfoContainer = Utils.findRequiredViewAsType(source, R.id.user_info_container, "field 'mUserInfoContainer'", ViewGroup.class);
    target.mSdvGiftAnim = Utils.findRequiredViewAsType(source, R.id.gifts_anim, "field 'mSdvGiftAnim'", SimpleDraweeView.class);
    target.mOverLay = Utils.findRequiredViewAsType(source, R.id.overlay, "field 'mOverLay'", ViewGroup.class);
    target.mViewGroupTip = Utils.findRequiredViewAsType(source, R.id.linear_tip, "field 'mViewGroupTip'", ViewGroup.class);
    target.mViewGroupTipPay = Utils.findRequiredViewAsType(source, R.id.linear_tip_pay, "field 'mViewGroupTipPay'", ViewGroup.class);
    target.mBottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'mBottomBar'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.gifts, "field 'mBtnPay' and method 'onClick'");
    target.mBtnPay = view;
    viewBtnPay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mBtnMuteAudio = Utils.findRequiredViewAsType(source, R.id.mute_audio, "field 'mBtnMuteAudio'", ImageView.class);
    target.mBtnMuteVideo = Utils.findRequiredViewAsType(source, R.id.mute_video, "field 'mBtnMuteVideo'", ImageView.class);
    target.mTvCallFee = Utils.findRequiredViewAsType(source, R.id.tv_call_fee, "field 'mTvCallFee'", TextView.class);
    target.mTvTipRewardFee = Utils.findRequiredViewAsType(source, R.id.tv_tip_fee, "field 'mTvTipRewardFee'", TextView.class);
    target.mTvTipPayFee = Utils.findRequiredViewAsType(source, R.id.tv_tip_pay_fee, "field 'mTvTipPayFee'", TextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_follow, "field 'mBtnFollow' and method 'onClick'");
    // The untyped view is kept for the listener, while castView checks that it is a Button before
    // it goes into the typed field.
    target.mBtnFollow = Utils.castView(view, R.id.btn_follow, "field 'mBtnFollow'", Button.class);
    viewBtnFollow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvID = Utils.findRequiredViewAsType(source, R.id.tv_id, "field 'mTvID'", TextView.class);
    target.mBtnSwitchCamera = Utils.findRequiredView(source, R.id.switch_camera, "field 'mBtnSwitchCamera'");
    target.mRvHistory = Utils.findRequiredViewAsType(source, R.id.rv_history, "field 'mRvHistory'", RecyclerView.class);
    target.mBtnExtraMenu = Utils.findRequiredView(source, R.id.extra_menu, "field 'mBtnExtraMenu'");
    target.mGroupCallFee = Utils.findRequiredView(source, R.id.linear_fee, "field 'mGroupCallFee'");
    target.mChatContainer = Utils.findRequiredViewAsType(source, R.id.chat_container, "field 'mChatContainer'", ViewGroup.class);
    // The hang-up view has no field on the target; only its listener is bound, and it calls
    // onHangup without the clicked view.
    view = Utils.findRequiredView(source, R.id.hangup, "method 'onHangup'");
    viewHangup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHangup();
      }
    });

    // Dimensions are converted to whole pixels for the current display once, at bind time.
    Resources res = source.getResources();
    target.mExtraItemSize = res.getDimensionPixelSize(R.dimen.x140);
    target.mBtnFollowTotal = res.getDimensionPixelSize(R.dimen.x132);
    target.mGiftHistoryHeight = res.getDimensionPixelSize(R.dimen.y220);
  }

  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the fields lets the released views be collected while the fragment instance lives
    // on; the dimension ints are left as they are.
    target.mXindong = null;
    target.mIvArrow = null;
    target.mTvXdTime = null;
    target.mNickname = null;
    target.mAvatar = null;
    target.mUserInfoContainer = null;
    target.mSdvGiftAnim = null;
    target.mOverLay = null;
    target.mViewGroupTip = null;
    target.mViewGroupTipPay = null;
    target.mBottomBar = null;
    target.mBtnPay = null;
    target.mBtnMuteAudio = null;
    target.mBtnMuteVideo = null;
    target.mTvCallFee = null;
    target.mTvTipRewardFee = null;
    target.mTvTipPayFee = null;
    target.mTvTime = null;
    target.mBtnFollow = null;
    target.mTvID = null;
    target.mBtnSwitchCamera = null;
    target.mRvHistory = null;
    target.mBtnExtraMenu = null;
    target.mGroupCallFee = null;
    target.mChatContainer = null;

    // Each anonymous listener holds the target, so removing them stops a view that outlives the
    // binding from keeping the fragment reachable.
    viewXindong.setOnClickListener(null);
    viewXindong = null;
    viewBtnPay.setOnClickListener(null);
    viewBtnPay = null;
    viewBtnFollow.setOnClickListener(null);
    viewBtnFollow = null;
    viewHangup.setOnClickListener(null);
    viewHangup = null;

    this.target = null;
  }
}
