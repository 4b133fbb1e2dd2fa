/*
 * Shared stateless predicate for takeUntil: it is true once the polled value is 100 or -1, which
 * ends the progress poll.
 */
package com.calnotix.camera;

final class SuccessCheckFunc implements rx.functions.Func1 {

    private static final SuccessCheckFunc instance = new SuccessCheckFunc();

    private SuccessCheckFunc(){

    }

    public static rx.functions.Func1 getInstance(){
        return instance;
    }

    @Override
    public Object call(Object o) {
        return CameraRecorder.isFinished((Integer) o);
    }
}
