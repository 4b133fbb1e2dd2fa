/*
 * Maps each polling tick to pollVolume's result: the recorder volume, or -10086 once 30 seconds
 * have passed since the press.
 */
package com.calnotix.astraea.common.widgets.audio;

final class VolumeFunc implements rx.functions.Func1 {
    private final AudioRecordButton button;

    private VolumeFunc(AudioRecordButton button) {
        this.button = button;
    }

    public static rx.functions.Func1 create(AudioRecordButton button) {
        return new VolumeFunc(button);
    }

    @Override
    public Object call(Object o) {
        return button.pollVolume((Long) o);
    }
}
