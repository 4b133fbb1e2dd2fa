/*
 * Connects a TipActivity to its layout after the base title binding. The constructor looks up the
 * amount field, hint view, balance text and description field. It then gives the pay button and
 * the nine preset groups, tip_group_0 through tip_group_8, debounced click listeners. The pay
 * button calls onClick, and every preset group calls onClickQuickPay with the tapped view, which
 * reads its amount from that view's first child. If the layout lacks any required view,
 * construction throws.
 */
package com.calnotix.astraea.pay;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class TipActivity_ViewBinding<T extends TipActivity> extends BaseTitleActivity_ViewBinding<T> {
  private View viewPay;

  private View viewTipGroup0;

  private View viewTipGroup1;

  private View viewTipGroup2;

  private View viewTipGroup3;

  private View viewTipGroup4;

  private View viewTipGroup5;

  private View viewTipGroup6;

  private View viewTipGroup7;

  private View viewTipGroup8;

  public TipActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    target.mEtMoney = Utils.findRequiredViewAsType(source, R.id.tip_et_money, "field 'mEtMoney'", EditText.class);
    // Bound as a plain View without a cast, because the activity declares it as View and only
    // changes its visibility and focus.
    target.mHint = Utils.findRequiredView(source, R.id.tv_hint, "field 'mHint'");
    target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'mTvBalance'", TextView.class);
    target.mEtDes = Utils.findRequiredViewAsType(source, R.id.tip_et_des, "field 'mEtDes'", EditText.class);
    // The pay button has no field on the activity; it is looked up only to attach the listener and
    // is kept here.
    view = Utils.findRequiredView(source, R.id.tip_btn_pay, "method 'onClick'");
    viewPay = view;
    // The debouncing listener drops clicks on any debounced view until a reset posted to the main
    // thread has run, which limits double handling of rapid taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Each group gets its own listener instance, but all nine call the same method, which tells
    // them apart only by the text in the tapped view.
    view = Utils.findRequiredView(source, R.id.tip_group_0, "method 'onClickQuickPay'");
    viewTipGroup0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickQuickPay(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tip_group_1, "method 'onClickQuickPay'");
    viewTipGroup1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickQuickPay(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tip_group_2, "method 'onClickQuickPay'");
    viewTipGroup2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickQuickPay(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tip_group_3, "method 'onClickQuickPay'");
    viewTipGroup3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickQuickPay(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tip_group_4, "method 'onClickQuickPay'");
    viewTipGroup4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickQuickPay(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tip_group_5, "method 'onClickQuickPay'");
    viewTipGroup5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickQuickPay(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tip_group_6, "method 'onClickQuickPay'");
    viewTipGroup6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickQuickPay(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tip_group_7, "method 'onClickQuickPay'");
    viewTipGroup7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickQuickPay(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tip_group_8, "method 'onClickQuickPay'");
    viewTipGroup8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickQuickPay(v);
      }
    });
  }
}
