/*
 * Bridges a RetryHandler into a Func1 for flatMap. Each error from the retryWhen stream is cast to
 * Throwable and turned into either a delay timer or a re-emitted error.
 */
package com.calnotix.astraea.common.oss;

import rx.functions.Func1;

final class RetryFuncAdapter implements Func1 {

    private final RxUtil.RetryHandler retryFunc;

    private RetryFuncAdapter(RxUtil.RetryHandler retryFunc) {
        this.retryFunc = retryFunc;
    }

    public static Func1 create(RxUtil.RetryHandler retryFunc) {
        return new RetryFuncAdapter(retryFunc);
    }

    @Override
    public Object call(Object throwable) {
        return retryFunc.createRetryObservable((Throwable) throwable);
    }
}
