package com.calnotix.astraea.common.oss;

import f.c.Func1;

/**
 * Forwards each error to one handler, so its retry count builds up across errors.
 */
final class RetryFuncAdapter implements Func1 {

    private final RxUtil.RetryHandler retryFunc;

    private RetryFuncAdapter(RxUtil.RetryHandler retryFunc) {
        this.retryFunc = retryFunc;
    }

    public static Func1 create(RxUtil.RetryHandler retryFunc) {
        return new RetryFuncAdapter(retryFunc);
    }

    @Override
    public Object a(Object throwable) {
        return retryFunc.createRetryObservable((Throwable) throwable);
    }
}
