/*
 * Click listener bound to one TipActivity that passes each click, with its view, to
 * onRechargeClick; create is the only way to build one.
 */
package com.calnotix.astraea.pay;

import android.view.View;

final class RechargeClickListener implements View.OnClickListener {
    private final TipActivity activity;

    private RechargeClickListener(TipActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(TipActivity activity) {
        return new RechargeClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onRechargeClick(v);
    }
}
