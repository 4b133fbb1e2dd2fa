/*
 * Forwards each item an RxJava stream delivers to EditCoverActivity.onCoverSaved, passing the
 * object unchanged, so that method receives whatever value the stream emits.
 */
package com.calnotix.astraea.publish.view;

import rx.functions.Action1;

final class EditCoverErrorAction implements Action1 {
    private final EditCoverActivity activity;

    private EditCoverErrorAction(EditCoverActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(EditCoverActivity activity) {
        return new EditCoverErrorAction(activity);
    }

    @Override
    public void call(Object object) {
        activity.onCoverSaved(object);
    }

}
