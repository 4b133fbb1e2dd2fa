/*
 * An RxJava action that forwards each click value to swapVideoViewsFromClick on the activity it
 * captured.
 */
package com.calnotix.astraea.video;

import rx.functions.Action1;

final class SelfContainerClickAction implements Action1 {
    private final VideoChatActivity activity;

    private SelfContainerClickAction(VideoChatActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(VideoChatActivity activity) {
        return new SelfContainerClickAction(activity);
    }

    @Override
    public void call(Object value) {

        // Null passes the Void cast, but any non-null value throws ClassCastException.
        activity.swapVideoViewsFromClick((Void) value);
    }
}
