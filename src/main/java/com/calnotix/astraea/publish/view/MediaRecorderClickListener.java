/*
 * Dialog button listener that passes the dialog and the pressed button's which value straight to
 * MediaRecorderActivity.onDiscardConfirmed; it keeps no state, so each press makes exactly one
 * call.
 */
package com.calnotix.astraea.publish.view;

import android.content.DialogInterface;

final class MediaRecorderClickListener implements DialogInterface.OnClickListener {
    private final MediaRecorderActivity activity;

    private MediaRecorderClickListener(MediaRecorderActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(MediaRecorderActivity activity) {
        return new MediaRecorderClickListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onDiscardConfirmed(dialog, which);
    }

}
