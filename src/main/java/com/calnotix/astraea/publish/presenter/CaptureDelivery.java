/*
 * Carries a captured photo to deliverPhoto when run; onActivityResult posts it with a 1000 ms
 * delay, and deliverPhoto drops it if onReload has nulled the view meanwhile.
 */
package com.calnotix.astraea.publish.presenter;

import com.calnotix.astraea.model.entity.PhotoEntry;

/**
 * 相机拍照回调
 */
final class CaptureDelivery implements Runnable {

    private final PhotoPickerPresenter presenter;
    private final PhotoEntry photo;

    private CaptureDelivery(PhotoPickerPresenter presenter, PhotoEntry photo) {
        this.presenter = presenter;
        this.photo = photo;
    }

    public static Runnable create(PhotoPickerPresenter presenter, PhotoEntry photo) {
        return new CaptureDelivery(presenter, photo);
    }

    public void run() {
        this.presenter.deliverPhoto(photo);
    }

}
