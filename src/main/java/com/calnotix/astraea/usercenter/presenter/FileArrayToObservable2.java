package com.calnotix.astraea.usercenter.presenter;

import java.io.File;

/**
 * 文件数组转Observable
 */
final class FileArrayToObservable2 implements f.c.e_2 {
    private static final FileArrayToObservable2 INSTANCE = new FileArrayToObservable2();

    private FileArrayToObservable2() {
    }

    public static f.c.e_2 getInstance() {
        return INSTANCE;
    }

    /**
     * Hands the received File array to f.e_2.a as is. The argument must be a File[] or the cast
     * throws.
     */
    @Override
    public Object a(Object entry) {
        return f.e_2.a((File[]) entry);
    }
}
