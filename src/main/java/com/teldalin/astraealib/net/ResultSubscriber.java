package com.teldalin.astraealib.net;

import java.io.IOException;

import rx.Subscriber;
import rx.exceptions.Exceptions;

/**
 * Hands one reply to onResult: the body with code 0, or null with 100 (no data came), 103 (network
 * error) or 104 (server error). The body is passed as it is; its own code is the caller's to read.
 */
public abstract class ResultSubscriber<T> extends Subscriber<T> {
    private boolean delivered;

    public abstract void onResult(T data, int code);

    @Override
    public void onNext(T data) {
        delivered = true;
        onResult(data, data == null ? 100 : 0);
    }

    @Override
    public void onError(Throwable e) {
        // After a delivery the error is a fault in onResult itself, so it is not hidden as a reply.
        if (delivered) {
            throw Exceptions.propagate(e);
        }
        delivered = true;
        onResult(null, e instanceof IOException ? 103 : 104);
    }

    @Override
    public void onCompleted() {
        if (!delivered) {
            onResult(null, 100);
        }
    }
}
