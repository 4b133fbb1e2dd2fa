/*
 * Runnable that carries a List fixed at creation and, when run, hands that same list to
 * UserShowcaseFragment.appendData.
 */
package com.calnotix.astraea.feed.views;

import java.util.List;

final class UserShowcaseListRunnable implements Runnable {
    private final UserShowcaseFragment userShowcaseFragment;
    /**
     * Raw List whose reference is stored as given and passed on unchanged; element types are not
     * checked here.
     */
    private final List list;

    private UserShowcaseListRunnable(UserShowcaseFragment userShowcaseFragment, List list) {
        this.userShowcaseFragment = userShowcaseFragment;
        this.list = list;
    }

    public static Runnable create(UserShowcaseFragment userShowcaseFragment, List list) {
        return new UserShowcaseListRunnable(userShowcaseFragment, list);
    }

    @Override
    public void run() {
        this.userShowcaseFragment.appendData(this.list);
    }
}
