/*
 * Runnable that carries a list of fans and, when run, appends it through the activity's
 * appendFans.
 */
package com.calnotix.astraea.usercenter.views;

import java.util.List;

final class MyFansUpdateTask implements Runnable {
    private final MyFansActivity activity;
    /**
     * The list reference given to create is the one passed on, so edits made before run are
     * visible.
     */
    private final List list;

    private MyFansUpdateTask(MyFansActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    public static Runnable create(MyFansActivity activity, List list) {
        return new MyFansUpdateTask(activity, list);
    }

    @Override
    public void run() {
        activity.appendFans(list);
    }
}
