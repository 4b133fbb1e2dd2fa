/*
 * Forwards the record dialog's dismissal to AudioRecordButton.stopDialogAnimation, which stops the
 * dialog image animation and the recorder; initView creates it once and startRecording attaches it
 * when building the dialog.
 */
package com.calnotix.astraea.common.widgets.audio;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {
    private final AudioRecordButton audioRecordButton;

    private DismissListener(AudioRecordButton audioRecordButton) {
        this.audioRecordButton = audioRecordButton;
    }

    public static DialogInterface.OnDismissListener create(AudioRecordButton audioRecordButton) {
        return new DismissListener(audioRecordButton);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        audioRecordButton.stopDialogAnimation(dialog);
    }
}
