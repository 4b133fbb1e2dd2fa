/*
 * Forwards each emitted item to deleteRecursively on the SettingsPresenterImpl given to create.
 * Each item must be a File, or the cast fails.
 */
package com.calnotix.astraea.usercenter.presenter;

import java.io.File;

final class FileAction implements rx.functions.Action1 {
    private final SettingsPresenterImpl presenter;

    private FileAction(SettingsPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static rx.functions.Action1 create(SettingsPresenterImpl presenter) {
        return new FileAction(presenter);
    }

    @Override
    public void call(Object file) {
        this.presenter.deleteRecursively((File) file);
    }
}
