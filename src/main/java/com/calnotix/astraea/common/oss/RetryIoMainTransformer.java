package com.calnotix.astraea.common.oss;

import f.Observable;

/**
 * Stateless, so one shared instance serves every raw-typed transform.
 */
final class RetryIoMainTransformer implements Observable.Transformer {

    private static final RetryIoMainTransformer instance = new RetryIoMainTransformer();

    private RetryIoMainTransformer() {}

    public static Observable.Transformer getInstance() {
        return instance;
    }

    @Override
    public Object a(Object source) {
        return RxUtil.applyIoMainRetry((Observable<?>) source);
    }
}
