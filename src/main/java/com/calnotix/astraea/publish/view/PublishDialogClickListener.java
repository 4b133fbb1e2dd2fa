/*
 * Dialog button listener for the publish screen: the dialog and the pressed button's which value
 * go unchanged to PublishActivity.onExitConfirmed, which decides what each button does.
 */
package com.calnotix.astraea.publish.view;

import android.content.DialogInterface;

final class PublishDialogClickListener implements DialogInterface.OnClickListener {
    private final PublishActivity activity;

    private PublishDialogClickListener(PublishActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(PublishActivity activity) {
        return new PublishDialogClickListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onExitConfirmed(dialog, which);
    }

}
