/*
 * Completion action of the progress poll: when the stream completes, it starts the recorder's
 * conversion through convert.
 */
package com.calnotix.camera;

final class ConvertAction implements rx.functions.Action0 {
    private final CameraRecorder camera;

    private ConvertAction(CameraRecorder recorder){
        camera = recorder;
    }

    public static rx.functions.Action0 create(CameraRecorder recorder){
        return new ConvertAction(recorder);
    }

    @Override
    public void call() {
        camera.convert();
    }
}
