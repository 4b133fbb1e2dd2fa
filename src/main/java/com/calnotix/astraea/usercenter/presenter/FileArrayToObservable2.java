package com.calnotix.astraea.usercenter.presenter;

import java.io.File;

/**
 * 文件数组转Observable
 */
final class FileArrayToObservable2 implements rx.functions.Func1 {
    private static final FileArrayToObservable2 INSTANCE = new FileArrayToObservable2();

    private FileArrayToObservable2() {
    }

    public static rx.functions.Func1 getInstance() {
        return INSTANCE;
    }

    /**
     * Hands the received File array to rx.Observable.from as is. The argument must be a File[] or the cast
     * throws.
     */
    @Override
    public Object call(Object entry) {
        return rx.Observable.from((File[]) entry);
    }
}
