package com.calnotix.camera;

/**
 * Passes a stream error to the recorder's onFailure, which reports onFail.
 */
final class ErrorAction implements f.c.b_2 {
    private final CameraRecorder camera;

    private ErrorAction(CameraRecorder recorer){
        camera = recorer;
    }

    public static f.c.b_2 create(CameraRecorder recorer){
        return new ErrorAction(recorer);
    }

    @Override
    public void call(Object o) {
        camera.onFailure((Throwable) o);
    }
}
