package com.calnotix.camera;

/**
 * Maps its input to transcode's Boolean, so the whole FFmpeg pipeline runs inside this call.
 */
final class ConvertResultFunc implements f.c.e_2 {

    private final CameraRecorder camera;

    private ConvertResultFunc(CameraRecorder recorder){
        camera = recorder;
    }

    public static f.c.e_2 create(CameraRecorder recorder){
        return new ConvertResultFunc(recorder);
    }

    @Override
    public Object a(Object o) {
        return camera.transcode((Integer) o);
    }
}
