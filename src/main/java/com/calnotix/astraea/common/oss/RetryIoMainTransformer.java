/*
 * A singleton transformer that applies RxUtil.applyIoMainRetry. It adds retry on error plus
 * io-thread subscription and main-thread delivery, and each application builds a fresh
 * RetryHandler.
 */
package com.calnotix.astraea.common.oss;

import rx.Observable;

final class RetryIoMainTransformer implements Observable.Transformer {

    private static final RetryIoMainTransformer instance = new RetryIoMainTransformer();

    private RetryIoMainTransformer() {}

    public static Observable.Transformer getInstance() {
        return instance;
    }

    @Override
    public Object call(Object source) {
        return RxUtil.applyIoMainRetry((Observable<?>) source);
    }
}
