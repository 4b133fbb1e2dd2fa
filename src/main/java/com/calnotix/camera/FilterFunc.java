/*
 * Shared stateless mapper that turns each poll tick into the native progress value through
 * CameraRecorder.parseFilter.
 */
package com.calnotix.camera;

final class FilterFunc implements rx.functions.Func1 {
    private static final FilterFunc instance = new FilterFunc();

    private FilterFunc(){

    }

    public static rx.functions.Func1 getInstance(){
        return instance;
    }


    @Override
    public Object call(Object o) {
        return CameraRecorder.parseFilter((Long) o);
    }
}
