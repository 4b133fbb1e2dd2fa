/*
 * Dialog button listener that stores a moment and its position when built and, on click, calls the
 * menu handler's onReportClick with both, plus the dialog and the button index it received.
 */
package com.calnotix.astraea.feed.views;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.calnotix.astraea.model.entity.MomentInfo;

final class FeedItemReportClick implements OnClickListener {
    private final FeedFragment.MomentMenuHandler handler;
    private final MomentInfo moment;
    /**
     * Captured at creation and passed on unchanged when the click arrives.
     */
    private final int position;

    private FeedItemReportClick(FeedFragment.MomentMenuHandler menuHandler, MomentInfo momentInfo, int i) {
        this.handler = menuHandler;
        this.moment = momentInfo;
        this.position = i;
    }

    public static OnClickListener create(FeedFragment.MomentMenuHandler menuHandler, MomentInfo momentInfo, int i) {
        return new FeedItemReportClick(menuHandler, momentInfo, i);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The position argument is the stored one, while i is the button index the dialog supplies
        // for this click.
        this.handler.onReportClick(this.moment, this.position, dialogInterface, i);
    }
}
