/*
 * A singleton transformer that routes any Observable through RxUtil.applyIoMain, so work
 * subscribes on the io scheduler and results arrive on the Android main thread.
 */
package com.calnotix.astraea.common.oss;

import rx.Observable;

final class IoMainTransformer implements Observable.Transformer {

    private static final IoMainTransformer instance = new IoMainTransformer();

    private IoMainTransformer() {}

    public static Observable.Transformer getInstance() {
        return instance;
    }

    @Override
    public Object call(Object source) {
        return RxUtil.applyIoMain((Observable<?>) source);
    }

}
