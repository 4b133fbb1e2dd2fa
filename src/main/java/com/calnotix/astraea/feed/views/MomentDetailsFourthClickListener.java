/*
 * Forwards each click to MomentDetailsActivity.onLikeListClick with the clicked view; the activity
 * is bound once through create and the private constructor, and nothing else is stored.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;

final class MomentDetailsFourthClickListener implements View.OnClickListener {
    private final MomentDetailsActivity momentDetailsActivity;

    private MomentDetailsFourthClickListener(MomentDetailsActivity momentDetailsActivity) {
        this.momentDetailsActivity = momentDetailsActivity;
    }

    public static View.OnClickListener create(MomentDetailsActivity momentDetailsActivity) {
        return new MomentDetailsFourthClickListener(momentDetailsActivity);
    }

    @Override
    public void onClick(View view) {
        this.momentDetailsActivity.onLikeListClick(view);
    }
}
