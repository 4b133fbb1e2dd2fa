/*
 * Subscriber callback for the polling stream; hands each Integer to onVolumeUpdate, which finishes
 * recording on -10086 or forwards the volume.
 */
package com.calnotix.astraea.common.widgets.audio;

final class VolumeAction implements rx.functions.Action1 {

    private final AudioRecordButton button;

    private VolumeAction(AudioRecordButton button) {
        this.button = button;
    }

    public static rx.functions.Action1 create(AudioRecordButton button) {
        return new VolumeAction(button);
    }

    @Override
    public void call(Object t) {
        button.onVolumeUpdate((Integer) t);
    }
}
