/*
 * Calls the activity's onDebugDialogDismissed whenever the debug key dialog is dismissed.
 * Dismissal covers every way the dialog closes, so this also runs when a button click or a cancel
 * closes it.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.DialogInterface;

/**
 * Debug对话框Dismiss事件
 *
 */
final class VersionDialogDismissListener implements DialogInterface.OnDismissListener {
    private final VersionActivity activity;

    private VersionDialogDismissListener(VersionActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnDismissListener create(VersionActivity activity) {
        return new VersionDialogDismissListener(activity);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        activity.onDebugDialogDismissed(dialogInterface);
    }
}
