/*
 * A stateless singleton for flatMap that turns one File array into an Observable emitting its
 * files in array order.
 */
package com.calnotix.astraea.usercenter.presenter;

import java.io.File;

import rx.Observable;
import rx.functions.Func1;

final class FileArrayToObservable implements Func1<File[], Observable<File>> {
    private static final FileArrayToObservable INSTANCE = new FileArrayToObservable();

    private FileArrayToObservable() {}

    public static Func1<File[], Observable<File>> getInstance() {
        return INSTANCE;
    }

    @Override
    public Observable<File> call(File[] files) {
        return Observable.from(files);
    }
}
