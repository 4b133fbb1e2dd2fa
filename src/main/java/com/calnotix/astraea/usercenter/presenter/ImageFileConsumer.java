/*
 * Error-free path of the compression stream in submitPhotos: hands each compressed File to
 * uploadImage. Any item that is not a File fails the cast.
 */
package com.calnotix.astraea.usercenter.presenter;

import java.io.File;

final class ImageFileConsumer implements rx.functions.Action1 {
    private final IdentityVerifyPresenter presenter;

    private ImageFileConsumer(IdentityVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    public static rx.functions.Action1 create(IdentityVerifyPresenter presenter) {
        return new ImageFileConsumer(presenter);
    }

    @Override
    public void call(Object file) {
        this.presenter.uploadImage((File) file);
    }
}
