package com.calnotix.camera;

/**
 * Stateless, so one shared instance tests each progress value with isFinished.
 */
final class SuccessCheckFunc implements f.c.e_2 {

    private static final SuccessCheckFunc instance = new SuccessCheckFunc();

    private SuccessCheckFunc(){

    }

    public static f.c.e_2 getInstance(){
        return instance;
    }

    @Override
    public Object a(Object o) {
        return CameraRecorder.isFinished((Integer) o);
    }
}
