package com.calnotix.astraea.common.widgets.audio;

/**
 * Adapts pollVolume to the subscription chain. The incoming value must be a Long.
 */
final class VolumeFunc implements f.c.e_2 {
    private final AudioRecordButton button;

    private VolumeFunc(AudioRecordButton button) {
        this.button = button;
    }

    public static f.c.e_2 create(AudioRecordButton button) {
        return new VolumeFunc(button);
    }

    @Override
    public Object a(Object o) {
        return button.pollVolume((Long) o);
    }
}
