/*
 * Connects WithdrawCashFragment's form to its layout. The eight views are looked up by id and must
 * exist with the given types. The apply button sends debounced taps to onClickApply, and the x40
 * dimension is copied into mBeanSize as pixels for the bean icon. The apply button is the only
 * view the binding keeps, because unbind has to detach its listener.
 */
package com.calnotix.astraea.usercenter.views;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;

public class WithdrawCashFragment_ViewBinding<T extends WithdrawCashFragment> implements Unbinder {
  protected T target;

  private View applyButton;

  public WithdrawCashFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mFrameOrigin = Utils.findRequiredViewAsType(source, R.id.cash_frame_origin, "field 'mFrameOrigin'", FrameLayout.class);
    target.mTvInputAccount = Utils.findRequiredViewAsType(source, R.id.cash_tv_input_account, "field 'mTvInputAccount'", TextView.class);
    target.mEtOrigin = Utils.findRequiredViewAsType(source, R.id.cash_et_origin, "field 'mEtOrigin'", EditText.class);
    target.mTvAccount = Utils.findRequiredViewAsType(source, R.id.cash_tv_account, "field 'mTvAccount'", TextView.class);
    target.mEtAccount = Utils.findRequiredViewAsType(source, R.id.cash_et_account, "field 'mEtAccount'", EditText.class);
    target.mEtName = Utils.findRequiredViewAsType(source, R.id.cash_et_name, "field 'mEtName'", EditText.class);
    target.mEtMoney = Utils.findRequiredViewAsType(source, R.id.cash_et_money, "field 'mEtMoney'", EditText.class);
    target.mTvAvailableMoney = Utils.findRequiredViewAsType(source, R.id.cash_tv_available_money, "field 'mTvAvailableMoney'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cash_btn_apply, "method 'onClickApply'");
    applyButton = view;
    // DebouncingOnClickListener drops a tap that follows another too quickly, so a double tap does
    // not run onClickApply twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickApply();
      }
    });

    target.mBeanSize = source.getResources().getDimensionPixelSize(R.dimen.x40);
  }

  @Override
  public void unbind() {
    // Nulls every view field and removes the button's listener, so the fragment no longer refers
    // to the old view tree. mBeanSize is a primitive and keeps its value. target and applyButton
    // are null afterwards, so the binding is not meant to be used again.
    T target = this.target;
    target.mFrameOrigin = null;
    target.mTvInputAccount = null;
    target.mEtOrigin = null;
    target.mTvAccount = null;
    target.mEtAccount = null;
    target.mEtName = null;
    target.mEtMoney = null;
    target.mTvAvailableMoney = null;
    applyButton.setOnClickListener(null);
    applyButton = null;
    this.target = null;
  }

}
