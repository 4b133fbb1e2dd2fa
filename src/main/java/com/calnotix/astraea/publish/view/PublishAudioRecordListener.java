/*
 * Connects the audio record button to the publish screen: when a recording finishes, its file path
 * and duration go unchanged to PublishActivity.setAudio, so that method sees the recorder's own
 * units.
 */
package com.calnotix.astraea.publish.view;

import com.calnotix.astraea.common.widgets.audio.AudioRecordButton;

final class PublishAudioRecordListener implements AudioRecordButton.FinishedListener {
    private final PublishActivity activity;

    private PublishAudioRecordListener(PublishActivity activity) {
        this.activity = activity;
    }

    public static AudioRecordButton.FinishedListener create(PublishActivity activity) {
        return new PublishAudioRecordListener(activity);
    }

    @Override
    public void onRecordFinished(String path, long duration) {
        activity.setAudio(path, duration);
    }

}
