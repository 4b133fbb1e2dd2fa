/*
 * Forwards each click, with its view, to UserFeedActivity.onRechargeClick, the same target
 * UserFeedThirdClickListener uses; the activity is bound once by create.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;

final class UserFeedSixthClickListener implements View.OnClickListener {
    private final UserFeedActivity userFeedActivity;

    private UserFeedSixthClickListener(UserFeedActivity userFeedActivity) {
        this.userFeedActivity = userFeedActivity;
    }

    public static View.OnClickListener create(UserFeedActivity userFeedActivity) {
        return new UserFeedSixthClickListener(userFeedActivity);
    }

    @Override
    public void onClick(View view) {
        this.userFeedActivity.onRechargeClick(view);
    }
}
