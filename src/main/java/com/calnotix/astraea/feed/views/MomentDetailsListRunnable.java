/*
 * Runnable that carries a List fixed at creation and, when run, hands that same list to
 * MomentDetailsActivity.appendComments.
 */
package com.calnotix.astraea.feed.views;

import java.util.List;

final class MomentDetailsListRunnable implements Runnable {
    private final MomentDetailsActivity momentDetailsActivity;
    /**
     * Raw List, so element types are not checked here; the reference is stored as given and passed
     * on as is.
     */
    private final List list;

    private MomentDetailsListRunnable(MomentDetailsActivity momentDetailsActivity, List list) {
        this.momentDetailsActivity = momentDetailsActivity;
        this.list = list;
    }

    public static Runnable create(MomentDetailsActivity momentDetailsActivity, List list) {
        return new MomentDetailsListRunnable(momentDetailsActivity, list);
    }

    @Override
    public void run() {
        this.momentDetailsActivity.appendComments(this.list);
    }
}
