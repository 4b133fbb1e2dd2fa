/*
 * onNext action of the album query: it casts the emitted value to ArrayList and hands it to
 * deliverAlbums, running on the main thread because it comes after observeOn.
 */
package com.calnotix.astraea.publish.presenter;

import java.util.ArrayList;

final class AlbumsDelivery implements rx.functions.Action1 {
    private final PhotoPickerPresenter presenter;

    private AlbumsDelivery(PhotoPickerPresenter presenter) {
        this.presenter = presenter;
    }

    public static rx.functions.Action1 create(PhotoPickerPresenter presenter) {
        return new AlbumsDelivery(presenter);
    }

    public void call(Object data) {
        presenter.deliverAlbums((ArrayList)data);
    }

}
