/*
 * Extends the base title-bar binding to connect a RechargeActivity's list, code input and submit
 * view. The submit view is stored as a field and also gets a debounced listener that calls the
 * activity's no-argument onClick.
 */
package com.calnotix.astraea.pay;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class RechargeActivity_ViewBinding<T extends RechargeActivity> extends BaseTitleActivity_ViewBinding<T> {
  private View viewSubmit;

  public RechargeActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    target.mEtCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'mEtCode'", EditText.class);
    // If the layout lacks any of these views, the lookup throws during construction.
    view = Utils.findRequiredView(source, R.id.tv_submit, "field 'mSubmit' and method 'onClick'");
    target.mSubmit = view;
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }
}
