/*
 * Wraps VideoChatActivity.collapseUserInfo as a Runnable so it can be posted or scheduled; the
 * private constructor leaves create as the only factory.
 */
package com.calnotix.astraea.video;

final class VideoChatRunnable implements Runnable {
    private final VideoChatActivity activity;

    private VideoChatRunnable(VideoChatActivity activity){
        this.activity = activity;
    }

    public static Runnable create(VideoChatActivity activity){
        return new VideoChatRunnable(activity);
    }

    @Override
    public void run() {
        activity.collapseUserInfo();
    }

}
