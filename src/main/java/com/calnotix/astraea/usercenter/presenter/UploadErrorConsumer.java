/*
 * Error action of the compression chain in submitPhotos. It forwards the Throwable to
 * onUploadFailed, which hides loading, reports the failure and resets the counters.
 */
package com.calnotix.astraea.usercenter.presenter;

final class UploadErrorConsumer implements rx.functions.Action1 {
    private final IdentityVerifyPresenter presenter;

    private UploadErrorConsumer(IdentityVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    public static rx.functions.Action1 create(IdentityVerifyPresenter presenter) {
        return new UploadErrorConsumer(presenter);
    }

    @Override
    public void call(Object throwable) {
        this.presenter.onUploadFailed((Throwable) throwable);
    }
}
