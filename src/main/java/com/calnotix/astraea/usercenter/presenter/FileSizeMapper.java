/*
 * Maps each file to its byte size by calling back into the owning SettingsPresenterImpl's
 * calculateSize, which recurses into directories.
 */
package com.calnotix.astraea.usercenter.presenter;

import java.io.File;

import rx.functions.Func1;

final class FileSizeMapper implements Func1<File, Long> {
    /**
     * Each call to create makes a new mapper tied to one presenter.
     */
    private final SettingsPresenterImpl owner;

    private FileSizeMapper(final SettingsPresenterImpl owner) {
        this.owner = owner;
    }

    public static Func1<File, Long> create(final SettingsPresenterImpl owner) {
        return new FileSizeMapper(owner);
    }

    @Override
    public Long call(File file) {
        return owner.calculateSize(file);
    }
}
