/*
 * Click listener that forwards each click to the FeedFragment's onPayClick, passing the clicked
 * view.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;
import android.view.View.OnClickListener;

final class FeedLikeClick implements OnClickListener {
    private final FeedFragment fragment;

    private FeedLikeClick(FeedFragment feedFragment) {
        this.fragment = feedFragment;
    }

    /**
     * The private constructor makes this factory the sole way to get an instance.
     */
    public static OnClickListener create(FeedFragment feedFragment) {
        return new FeedLikeClick(feedFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onPayClick(view);
    }
}
