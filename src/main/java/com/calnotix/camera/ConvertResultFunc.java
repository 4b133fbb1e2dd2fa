/*
 * Maps the single trigger value of the conversion stream to the Boolean result of
 * CameraRecorder.transcode, which runs on an io thread inside convert.
 */
package com.calnotix.camera;

final class ConvertResultFunc implements rx.functions.Func1 {

    private final CameraRecorder camera;

    private ConvertResultFunc(CameraRecorder recorder){
        camera = recorder;
    }

    public static rx.functions.Func1 create(CameraRecorder recorder){
        return new ConvertResultFunc(recorder);
    }

    @Override
    public Object call(Object o) {
        return camera.transcode((Integer) o);
    }
}
