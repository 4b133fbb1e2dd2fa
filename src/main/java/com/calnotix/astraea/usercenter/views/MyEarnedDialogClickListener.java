/*
 * Dialog click listener for the earnings screen that forwards the dialog and the pressed button
 * index to onBindMobileConfirmed. It does not check which button was pressed and leaves that to
 * the activity.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.DialogInterface;

/**
 * 立即绑定点击
 *
 */
final class MyEarnedDialogClickListener implements DialogInterface.OnClickListener {
    private final MyEarnedActivity activity;

    private MyEarnedDialogClickListener(MyEarnedActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(MyEarnedActivity activity) {
        return new MyEarnedDialogClickListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.onBindMobileConfirmed(dialogInterface, i);
    }
}
