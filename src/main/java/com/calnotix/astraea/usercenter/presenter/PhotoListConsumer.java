/*
 * Receives the path list built in submitPhotos and stores it through setSelectedPaths. Its size
 * sets how many uploads submitVerification waits for.
 */
package com.calnotix.astraea.usercenter.presenter;

import java.util.List;

final class PhotoListConsumer implements rx.functions.Action1 {
    private final IdentityVerifyPresenter presenter;

    private PhotoListConsumer(IdentityVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    public static rx.functions.Action1 create(IdentityVerifyPresenter presenter) {
        return new PhotoListConsumer(presenter);
    }

    @Override
    public void call(Object paths) {
        this.presenter.setSelectedPaths((List) paths);
    }
}
