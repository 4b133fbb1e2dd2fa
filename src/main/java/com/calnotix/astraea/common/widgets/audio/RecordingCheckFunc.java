/*
 * Filter predicate for the volume polling stream: each tick passes only while checkRecording
 * reports that the button's recorder is still recording.
 */
package com.calnotix.astraea.common.widgets.audio;

final class RecordingCheckFunc implements rx.functions.Func1 {

    private final AudioRecordButton button;

    private RecordingCheckFunc(AudioRecordButton button) {
        this.button = button;
    }

    public static rx.functions.Func1 create(AudioRecordButton button) {
        return new RecordingCheckFunc(button);
    }

    @Override
    public Object call(Object o) {
        return button.checkRecording((Long) o);
    }
}
