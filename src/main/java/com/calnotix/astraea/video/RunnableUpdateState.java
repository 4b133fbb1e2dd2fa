/*
 * A Runnable that calls onExtraMenuToggled on the activity it captured, so that state update can
 * be deferred until it runs.
 */
package com.calnotix.astraea.video;

final class RunnableUpdateState implements Runnable {
    private final VideoChatActivity activity;

    private RunnableUpdateState(VideoChatActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(VideoChatActivity activity) {
        return new RunnableUpdateState(activity);
    }

    @Override
    public void run() {

        activity.onExtraMenuToggled();

    }
}
