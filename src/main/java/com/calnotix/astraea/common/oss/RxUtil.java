/*
 * Shared RxJava 1 helpers. Two singleton transformers move subscription to the io scheduler and
 * delivery to the Android main thread, and one of them also retries failed sources through
 * RetryHandler. Unsubscribe helpers tolerate null entries.
 */
package com.calnotix.astraea.common.oss;

import com.teldalin.astraealib.util.Logger;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

public class RxUtil {

    public static <T> Observable.Transformer<T, T> ioMainRetryTransformer() {
        return RetryIoMainTransformer.getInstance();
    }

    static Observable<?> applyIoMainRetry(Observable<?> src) {
        // retryWhen comes before subscribeOn, so each resubscription also runs on the io
        // scheduler. A new RetryHandler per call gives each composed chain its own count and
        // delay.
        return src.retryWhen(new RetryHandler()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Observable.Transformer<T, T> ioMainTransformer() {
        return IoMainTransformer.getInstance();
    }

    static Observable<?> applyIoMain(Observable<?> src) {
        return src.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static void unsubscribe(Subscription subscription) {
        // Null and already-cancelled subscriptions are skipped.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public static void unsubscribeAll(Subscription[] subscriptions) {
        for (Subscription subscription : subscriptions) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    /**
     * Retry policy: an UnknownHostException fails at once, while any other error is retried at
     * most twice, each wait three times the last, after which the error passes on.
     */
    public static class RetryHandler implements Func1<Observable<? extends Throwable>, Observable<?>> {

        private final int maxRetries = 2;
        private int delayMillis = 100;
        private int retryCount;

        public RetryHandler() {
        }

        @Override
        public Observable<?> call(Observable<? extends Throwable> observable) {
            // Each error becomes an inner observable: a timer emission makes retryWhen
            // resubscribe, and an error ends the chain.
            return observable.flatMap(RetryFuncAdapter.create(this));
        }

        Observable<?> createRetryObservable(final Throwable throwable) {
            Observable<?> observable;

            if (throwable instanceof UnknownHostException) {
                observable = Observable.error(throwable);
            } else if (++retryCount <= maxRetries) {
                Logger.log(getClass(), "get error, it will try after " +
                    delayMillis + " millisecond, retry count " + retryCount);
                // The delay is tripled before the timer starts, so the first retry waits 300 ms
                // and the second 900 ms.
                delayMillis *= 3;
                observable = Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
            } else {
                // Max retries hit. Just pass the error along.
                observable = Observable.error(throwable);
            }

            return observable;
        }
    }

}
