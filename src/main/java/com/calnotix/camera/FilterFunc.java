package com.calnotix.camera;

/**
 * Stateless, so one shared instance maps each tick to parseFilter's value.
 */
final class FilterFunc implements f.c.e_2 {
    private static final FilterFunc instance = new FilterFunc();

    private FilterFunc(){

    }

    public static f.c.e_2 getInstance(){
        return instance;
    }


    @Override
    public Object a(Object o) {
        return CameraRecorder.parseFilter((Long) o);
    }
}
