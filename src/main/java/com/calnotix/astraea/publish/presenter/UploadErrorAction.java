/*
 * Rx error callback tied to one PhotoPublishPresenter. Any throwable from the image compression
 * stream goes to onImageUploadError, which resets the upload batch.
 */
package com.calnotix.astraea.publish.presenter;

import rx.functions.Action1;

final class UploadErrorAction implements Action1<Throwable> {
    private final PhotoPublishPresenter presenter;

    private UploadErrorAction(PhotoPublishPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 of(PhotoPublishPresenter presenter) {
        return new UploadErrorAction(presenter);
    }

    @Override
    public void call(Throwable throwable) {
        presenter.onImageUploadError(throwable);
    }

}
