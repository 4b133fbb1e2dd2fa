/*
 * A Runnable that defers showing one gift: when it runs, it passes the captured
 * VideoChatActivity$7 instance and gift to VideoChatActivity$7.access$5400.
 */
package com.calnotix.astraea.video;

import com.calnotix.astraea.model.entity.GiftInfo;

final class RunnableShowGift implements Runnable {
    private final VideoChatActivity$7 activity;
    /**
     * Only the reference is stored, so changes made to this GiftInfo before run() are visible when
     * it runs.
     */
    private final GiftInfo gift;

    private RunnableShowGift(VideoChatActivity$7 activity, GiftInfo gift) {
        this.activity = activity;
        this.gift = gift;
    }

    public static Runnable create(VideoChatActivity$7 activity, GiftInfo gift) {
        return new RunnableShowGift(activity, gift);
    }

    @Override
    public void run() {

        VideoChatActivity$7.access$5400(activity, gift);

    }
}
