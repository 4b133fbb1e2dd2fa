/*
 * Dialog button listener on the version screen that forwards the dialog and the pressed button
 * index to onDebugKeyCancelled. It does not filter buttons, so whichever button it is set on
 * reaches that method.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.DialogInterface;

/**
 * Debug对话框被取消事件
 *
 */
final class VersionDialogClickListener implements DialogInterface.OnClickListener {

    private final VersionActivity activity;

    private VersionDialogClickListener(VersionActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(VersionActivity activity) {
        return new VersionDialogClickListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.onDebugKeyCancelled(dialogInterface, i);
    }
}
