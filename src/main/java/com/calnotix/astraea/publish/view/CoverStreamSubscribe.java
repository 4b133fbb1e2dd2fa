/*
 * Wraps a cover image stream as an RxJava subscribe action: when an Observable built from it is
 * subscribed, the stream and the subscriber go to EditCoverActivity.writeCoverFile.
 */
package com.calnotix.astraea.publish.view;

import rx.Observable;
import rx.Subscriber;

import java.io.InputStream;

final class CoverStreamSubscribe implements Observable.OnSubscribe {

    private final EditCoverActivity activity;
    private final InputStream stream;

    private CoverStreamSubscribe(EditCoverActivity activity, InputStream stream) {
        this.activity = activity;
        this.stream = stream;
    }

    public static Observable.OnSubscribe create(EditCoverActivity activity, InputStream stream) {
        return new CoverStreamSubscribe(activity, stream);
    }

    @Override
    public void call(Object object) {
        // The subscriber is passed with no item type, so what it receives is whatever
        // writeCoverFile emits.
        activity.writeCoverFile(stream, (Subscriber) object);
    }
}
