package com.calnotix.astraea.usercenter.presenter;

/**
 * Routes an error from the compression stream to the presenter's onUploadFailed, which resets the
 * upload state.
 */
final class UploadErrorConsumer implements f.c.b_2 {
    private final IdentityVerifyPresenter presenter;

    private UploadErrorConsumer(IdentityVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    public static f.c.b_2 create(IdentityVerifyPresenter presenter) {
        return new UploadErrorConsumer(presenter);
    }

    @Override
    public void call(Object throwable) {
        this.presenter.onUploadFailed((Throwable) throwable);
    }
}
