/*
 * Click listener that captures one MomentInfo at creation; each click calls the fragment's
 * onMomentPurchase with that stored moment and the clicked view.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;
import android.view.View.OnClickListener;

import com.calnotix.astraea.model.entity.MomentInfo;

final class FeedItemClick implements OnClickListener {
    private final FeedFragment fragment;
    /**
     * Fixed when the listener is made, so every later click acts on this same moment.
     */
    private final MomentInfo moment;

    private FeedItemClick(FeedFragment feedFragment, MomentInfo momentInfo) {
        this.fragment = feedFragment;
        this.moment = momentInfo;
    }

    public static OnClickListener create(FeedFragment feedFragment, MomentInfo momentInfo) {
        return new FeedItemClick(feedFragment, momentInfo);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onMomentPurchase(this.moment, view);
    }
}
