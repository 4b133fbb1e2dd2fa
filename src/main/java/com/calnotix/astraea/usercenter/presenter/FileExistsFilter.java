/*
 * A stateless singleton predicate for Observable.filter that keeps only files that exist on disk
 * at the moment each file passes through.
 */
package com.calnotix.astraea.usercenter.presenter;

import java.io.File;

import rx.functions.Func1;

final class FileExistsFilter implements Func1<File, Boolean> {
    private static final FileExistsFilter INSTANCE = new FileExistsFilter();

    private FileExistsFilter() {
    }

    public static Func1<File, Boolean> getInstance() {
        return INSTANCE;
    }

    @Override
    public Boolean call(File file) {
        return file.exists();
    }
}
