/*
 * Click listener bound to one MomentDetailsActivity by create; each click calls onBuyClick with
 * the clicked view, and since nothing else is kept, one instance can serve several views.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;

final class MomentDetailsSecondClickListener implements View.OnClickListener {
    private final MomentDetailsActivity momentDetailsActivity;

    private MomentDetailsSecondClickListener(MomentDetailsActivity momentDetailsActivity) {
        this.momentDetailsActivity = momentDetailsActivity;
    }

    public static View.OnClickListener create(MomentDetailsActivity momentDetailsActivity) {
        return new MomentDetailsSecondClickListener(momentDetailsActivity);
    }

    @Override
    public void onClick(View view) {
        this.momentDetailsActivity.onBuyClick(view);
    }
}
