/*
 * Forwards each click, with its view, to UserFeedActivity.onReportClick, the same target
 * UserFeedSecondClickListener uses; the activity is bound once by create.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;

final class UserFeedBottomClickListener implements View.OnClickListener {
    private final UserFeedActivity userFeedActivity;

    private UserFeedBottomClickListener(UserFeedActivity userFeedActivity) {
        this.userFeedActivity = userFeedActivity;
    }

    public static View.OnClickListener create(UserFeedActivity userFeedActivity) {
        return new UserFeedBottomClickListener(userFeedActivity);
    }

    @Override
    public void onClick(View view) {
        this.userFeedActivity.onReportClick(view);
    }
}
