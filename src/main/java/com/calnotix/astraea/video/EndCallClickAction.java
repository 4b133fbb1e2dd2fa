/*
 * An RxJava action that forwards each value it receives to VideoChatActivity.finishCallFromEnd on
 * the activity it captured.
 */
package com.calnotix.astraea.video;

import rx.functions.Action1;

final class EndCallClickAction implements Action1 {
    private final VideoChatActivity activity;

    private EndCallClickAction(VideoChatActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(VideoChatActivity activity) {
        return new EndCallClickAction(activity);
    }

    @Override
    public void call(Object value) {

        // Null passes the Void cast, but any non-null value throws ClassCastException.
        activity.finishCallFromEnd((Void) value);

    }
}
