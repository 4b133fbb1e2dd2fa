package com.calnotix.camera;

/**
 * Calls convert on the recorder when invoked.
 */
final class ConvertAction implements f.c.a_2 {
    private final CameraRecorder camera;

    private ConvertAction(CameraRecorder recorder){
        camera = recorder;
    }

    public static f.c.a_2 create(CameraRecorder recorder){
        return new ConvertAction(recorder);
    }

    @Override
    public void a() {
        camera.convert();
    }
}
