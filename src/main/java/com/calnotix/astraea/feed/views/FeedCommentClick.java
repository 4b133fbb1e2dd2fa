/*
 * Click listener that passes every click straight to the FeedFragment's onNoticeClick along with
 * the clicked view.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;
import android.view.View.OnClickListener;

final class FeedCommentClick implements OnClickListener {
    private final FeedFragment fragment;

    private FeedCommentClick(FeedFragment feedFragment) {
        this.fragment = feedFragment;
    }

    /**
     * The only way to build one, since the constructor is private.
     */
    public static OnClickListener create(FeedFragment feedFragment) {
        return new FeedCommentClick(feedFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onNoticeClick(view);
    }
}
