/*
 * Binds a PayDialog to its inflated popup view. The constructor looks up the price, hint, balance
 * and pay views, throwing if a required one is missing. It attaches debounced click listeners on
 * pay, cancel and recharge that all call the dialog's onClick, and resolves the unavailable text
 * color. unbind clears the fields and listeners and drops the target, so a second call throws.
 */
package com.calnotix.astraea.pay;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;

public class PayDialog_ViewBinding<T extends PayDialog> implements Unbinder {
  protected T target;

  private View viewTvPay;

  private View viewCancel;

  private View viewTvRecharge;

  public PayDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mTvPrice'", TextView.class);
    target.mTvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'mTvHint'", TextView.class);
    target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'mTvBalance'", TextView.class);
    // The pay view is both a field and a click target, so it is found once, then cast, and the raw
    // view is kept for unbind.
    view = Utils.findRequiredView(source, R.id.tv_pay, "field 'mTvPay' and method 'onClick'");
    target.mTvPay = Utils.castView(view, R.id.tv_pay, "field 'mTvPay'", TextView.class);
    viewTvPay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onClick'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_recharge, "method 'onClick'");
    viewTvRecharge = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    Context context = source.getContext();
    // Resolved from the source view's context at bind time; updatePayState uses it as the text
    // color when the balance is too low.
    target.mColorUnAvailable = ContextCompat.getColor(context, R.color.btn_text_unavailable);
  }

  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target.mTvPrice = null;
    this.target.mTvHint = null;
    this.target.mTvBalance = null;
    this.target.mTvPay = null;

    // Listeners are detached before the references are dropped, so these views no longer call into
    // the dialog after unbinding.
    viewTvPay.setOnClickListener(null);
    viewTvPay = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewTvRecharge.setOnClickListener(null);
    viewTvRecharge = null;

    this.target = null;
  }
}
