package com.calnotix.astraea.publish.presenter;

import java.util.ArrayList;

/**
 * 选中图片恢复回调
 */
final class SelectionRestorer implements rx.functions.Action1 {
    private final PhotoPickerPresenter presenter;

    private SelectionRestorer(PhotoPickerPresenter presenter) {
        this.presenter = presenter;
    }

    public static rx.functions.Action1 create(PhotoPickerPresenter presenter) {
        return new SelectionRestorer(presenter);
    }

    public void call(Object data) {
        // The data must be an ArrayList of albums, or the cast fails.
        presenter.restoreSelection((ArrayList)data);
    }

}
