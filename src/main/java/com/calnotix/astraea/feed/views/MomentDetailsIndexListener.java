/*
 * Implements CommentAdapter.NameClickListener by passing the int it receives in onNameClick
 * straight to MomentDetailsActivity.onCommentItemClick.
 */
package com.calnotix.astraea.feed.views;

import com.calnotix.astraea.feed.adapter.CommentAdapter;

final class MomentDetailsIndexListener implements CommentAdapter.NameClickListener {
    private final MomentDetailsActivity momentDetailsActivity;

    private MomentDetailsIndexListener(MomentDetailsActivity momentDetailsActivity) {
        this.momentDetailsActivity = momentDetailsActivity;
    }

    public static CommentAdapter.NameClickListener create(MomentDetailsActivity momentDetailsActivity) {
        return new MomentDetailsIndexListener(momentDetailsActivity);
    }

    @Override
    public void onNameClick(int i) {
        // No range check is made on i here; it reaches onCommentItemClick exactly as the adapter
        // reported it.
        this.momentDetailsActivity.onCommentItemClick(i);
    }
}
