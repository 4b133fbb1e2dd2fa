/*
 * Per-value handler of the progress poll, run on the main thread, that passes each Integer to the
 * recorder's onProgress.
 */
package com.calnotix.camera;

final class ProgressAction implements rx.functions.Action1 {
    private final CameraRecorder camera;

    private ProgressAction(CameraRecorder recorder){
        camera = recorder;
    }

    public static rx.functions.Action1 create(CameraRecorder recorder){
        return new ProgressAction(recorder);
    }

    @Override
    public void call(Object o) {
        camera.onProgress((Integer) o);
    }
}
