/*
 * A Runnable that calls animateExtraItems on the activity it captured, so the animation can be
 * deferred until the Runnable runs.
 */
package com.calnotix.astraea.video;

final class RunnableRefreshUi implements Runnable {
    private final VideoChatActivity activity;

    private RunnableRefreshUi(VideoChatActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(VideoChatActivity activity) {
        return new RunnableRefreshUi(activity);
    }

    @Override
    public void run() {

        activity.animateExtraItems();

    }
}
