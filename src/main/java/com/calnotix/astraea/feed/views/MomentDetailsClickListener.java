/*
 * Click listener that calls MomentDetailsActivity.onBackClick with the clicked view; the activity
 * is bound once by the static create factory, and the listener keeps no other state.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;

final class MomentDetailsClickListener implements View.OnClickListener {
    private final MomentDetailsActivity momentDetailsActivity;

    private MomentDetailsClickListener(MomentDetailsActivity momentDetailsActivity) {
        this.momentDetailsActivity = momentDetailsActivity;
    }

    public static View.OnClickListener create(MomentDetailsActivity momentDetailsActivity) {
        return new MomentDetailsClickListener(momentDetailsActivity);
    }

    @Override
    public void onClick(View view) {
        this.momentDetailsActivity.onBackClick(view);
    }
}
