/*
 * Turns cancelling a dialog into a call on the audio presenter: the cancelled dialog is reported
 * through onDialogConfirm, so cancel and confirm reach the same presenter method.
 */
package com.calnotix.astraea.publish.view;

import android.content.DialogInterface;

import com.calnotix.astraea.publish.contract.AudioContract;

final class CancelListener implements DialogInterface.OnCancelListener {
    private final AudioContract.Presenter listener;

    private CancelListener(AudioContract.Presenter listener) {
        this.listener = listener;
    }

    public static DialogInterface.OnCancelListener create(AudioContract.Presenter listener) {
        return new CancelListener(listener);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        listener.onDialogConfirm(dialog);
    }

}
