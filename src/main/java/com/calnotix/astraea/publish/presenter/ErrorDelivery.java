/*
 * onError action of the album query: it casts the received object to Throwable and calls
 * deliverError, which shows a fixed message on the view.
 */
package com.calnotix.astraea.publish.presenter;

/**
 * 错误回调
 */
final class ErrorDelivery implements rx.functions.Action1 {

    private final PhotoPickerPresenter presenter;

    private ErrorDelivery(PhotoPickerPresenter presenter) {
        this.presenter = presenter;
    }

    public static rx.functions.Action1 create(PhotoPickerPresenter presenter) {
        return new ErrorDelivery(presenter);
    }

    public void call(Object throwable) {
        presenter.deliverError((Throwable)throwable);
    }

}
