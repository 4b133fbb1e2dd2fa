/*
 * Dialog listener that forwards a button press, with the dialog and its button index, to
 * UserFeedActivity.onBlacklistConfirm; the activity is bound once by create.
 */
package com.calnotix.astraea.feed.views;

import android.content.DialogInterface;

final class UserFeedDialogClickListener implements DialogInterface.OnClickListener {
    private final UserFeedActivity userFeedActivity;

    private UserFeedDialogClickListener(UserFeedActivity userFeedActivity) {
        this.userFeedActivity = userFeedActivity;
    }

    public static DialogInterface.OnClickListener create(UserFeedActivity userFeedActivity) {
        return new UserFeedDialogClickListener(userFeedActivity);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // i is not filtered here, so every button of the dialog reaches onBlacklistConfirm.
        this.userFeedActivity.onBlacklistConfirm(dialogInterface, i);
    }
}
