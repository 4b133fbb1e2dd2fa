/*
 * Error handler of the progress poll: it casts the error to Throwable and passes it to onFailure,
 * which reports onFail.
 */
package com.calnotix.camera;

final class ErrorAction implements rx.functions.Action1 {
    private final CameraRecorder camera;

    private ErrorAction(CameraRecorder recorer){
        camera = recorer;
    }

    public static rx.functions.Action1 create(CameraRecorder recorer){
        return new ErrorAction(recorer);
    }

    @Override
    public void call(Object o) {
        camera.onFailure((Throwable) o);
    }
}
