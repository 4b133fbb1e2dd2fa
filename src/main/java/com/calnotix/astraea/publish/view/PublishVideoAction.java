/*
 * RxJava action that calls PublishVideoActivity.publish for each emitted item; the cast to Void
 * only succeeds for null, so the stream serves purely as a trigger.
 */
package com.calnotix.astraea.publish.view;

import rx.functions.Action1;

final class PublishVideoAction implements Action1 {
    private final PublishVideoActivity activity;

    private PublishVideoAction(PublishVideoActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(PublishVideoActivity activity) {
        return new PublishVideoAction(activity);
    }

    @Override
    public void call(Object object) {
        activity.publish((Void) object);
    }

}
