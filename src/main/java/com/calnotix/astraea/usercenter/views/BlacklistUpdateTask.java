/*
 * Runnable that hands a captured list to the blacklist activity's appendData when run, so a result
 * list can be delivered later on another queue.
 */
package com.calnotix.astraea.usercenter.views;

import java.util.List;

final class BlacklistUpdateTask implements Runnable {
    private final BlacklistActivity activity;
    /**
     * The same list object given to create is passed on in run, so appendData sees any changes
     * made to it in between.
     */
    private final List list;

    private BlacklistUpdateTask(BlacklistActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    public static Runnable create(BlacklistActivity activity, List list) {
        return new BlacklistUpdateTask(activity, list);
    }

    @Override
    public void run() {
        activity.appendData(list);
    }
}
