/*
 * An RxJava action that forwards each emitted value to onMuteVideoClick on the activity it
 * captured.
 */
package com.calnotix.astraea.video;

import rx.functions.Action1;

final class MuteVideoClickAction implements Action1 {
    private final VideoChatActivity activity;

    private MuteVideoClickAction(VideoChatActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(VideoChatActivity activity) {
        return new MuteVideoClickAction(activity);
    }

    @Override
    public void call(Object value) {

        // Null passes the Void cast, but any non-null value throws ClassCastException.
        activity.onMuteVideoClick((Void) value);

    }
}
