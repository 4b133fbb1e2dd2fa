/*
 * Forwards each click, with its view, to UserFeedActivity.onRechargeClick, the same target
 * UserFeedSixthClickListener uses; the activity is bound once by create.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;

final class UserFeedThirdClickListener implements View.OnClickListener {
    private final UserFeedActivity userFeedActivity;

    private UserFeedThirdClickListener(UserFeedActivity userFeedActivity) {
        this.userFeedActivity = userFeedActivity;
    }

    public static View.OnClickListener create(UserFeedActivity userFeedActivity) {
        return new UserFeedThirdClickListener(userFeedActivity);
    }

    @Override
    public void onClick(View view) {
        this.userFeedActivity.onRechargeClick(view);
    }
}
