/*
 * Click listener bound to one MomentDetailsActivity by create; each click calls onRechargeClick
 * with the clicked view, and since nothing else is kept, one instance can serve several views.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;

final class MomentDetailsThirdClickListener implements View.OnClickListener {
    private final MomentDetailsActivity momentDetailsActivity;

    private MomentDetailsThirdClickListener(MomentDetailsActivity momentDetailsActivity) {
        this.momentDetailsActivity = momentDetailsActivity;
    }

    public static View.OnClickListener create(MomentDetailsActivity momentDetailsActivity) {
        return new MomentDetailsThirdClickListener(momentDetailsActivity);
    }

    @Override
    public void onClick(View view) {
        this.momentDetailsActivity.onRechargeClick(view);
    }
}
