package com.calnotix.astraea.common.widgets.audio;

/**
 * Adapts checkRecording to the subscription chain. The incoming value must be a Long.
 */
final class RecordingCheckFunc implements f.c.e_2 {

    private final AudioRecordButton button;

    private RecordingCheckFunc(AudioRecordButton button) {
        this.button = button;
    }

    public static f.c.e_2 create(AudioRecordButton button) {
        return new RecordingCheckFunc(button);
    }

    @Override
    public Object a(Object o) {
        return button.checkRecording((Long) o);
    }
}
