/*
 * Click listener bound to one TipActivity that passes each click, with its view, to onConfirmPay;
 * the private constructor leaves create as the only way to build one.
 */
package com.calnotix.astraea.pay;

import android.view.View;

final class PayConfirmClickListener implements View.OnClickListener {
    private final TipActivity activity;

    private PayConfirmClickListener(TipActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(TipActivity activity) {
        return new PayConfirmClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onConfirmPay(v);
    }
}
