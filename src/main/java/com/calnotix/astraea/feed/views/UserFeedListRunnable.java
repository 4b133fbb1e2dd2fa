/*
 * Runnable that carries a List fixed at creation and, when run, hands that same list to
 * UserFeedActivity.appendMoments.
 */
package com.calnotix.astraea.feed.views;

import java.util.List;

final class UserFeedListRunnable implements Runnable {
    private final UserFeedActivity userFeedActivity;
    /**
     * Raw List whose reference is stored as given; element types are not checked here.
     */
    private final List list;

    private UserFeedListRunnable(UserFeedActivity userFeedActivity, List list) {
        this.userFeedActivity = userFeedActivity;
        this.list = list;
    }

    public static Runnable create(UserFeedActivity userFeedActivity, List list) {
        return new UserFeedListRunnable(userFeedActivity, list);
    }

    @Override
    public void run() {
        this.userFeedActivity.appendMoments(this.list);
    }
}
