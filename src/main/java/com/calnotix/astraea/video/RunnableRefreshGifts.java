/*
 * A Runnable that calls refreshGifts on the VideoChatActivity$7 instance it captured, so the
 * refresh can be deferred to whichever thread or queue runs it.
 */
package com.calnotix.astraea.video;

final class RunnableRefreshGifts implements Runnable {
    private final VideoChatActivity$7 activity;

    private RunnableRefreshGifts(VideoChatActivity$7 activity) {
        this.activity = activity;
    }

    public static Runnable create(VideoChatActivity$7 activity) {
        return new RunnableRefreshGifts(activity);
    }

    @Override
    public void run() {

        activity.refreshGifts();

    }
}
