/*
 * When the step-one verification dialog is cancelled, this calls the fragment's cancelUpload with
 * that dialog. Cancel fires on back press, an outside touch or cancel() in code, but not on a
 * plain dismiss.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.DialogInterface;

final class VerifyStepOneCancelListener implements DialogInterface.OnCancelListener {
    private final VerifyStepOneFragment fragment;

    private VerifyStepOneCancelListener(VerifyStepOneFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnCancelListener create(VerifyStepOneFragment fragment) {
        return new VerifyStepOneCancelListener(fragment);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        fragment.cancelUpload(dialogInterface);
    }
}
