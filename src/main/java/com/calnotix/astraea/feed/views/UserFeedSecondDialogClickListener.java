/*
 * Dialog listener that forwards a button press, with the dialog and its button index, to
 * UserFeedActivity.onUnfollowConfirm; the activity is bound once by create.
 */
package com.calnotix.astraea.feed.views;

import android.content.DialogInterface;

final class UserFeedSecondDialogClickListener implements DialogInterface.OnClickListener {
    private final UserFeedActivity userFeedActivity;

    private UserFeedSecondDialogClickListener(UserFeedActivity userFeedActivity) {
        this.userFeedActivity = userFeedActivity;
    }

    public static DialogInterface.OnClickListener create(UserFeedActivity userFeedActivity) {
        return new UserFeedSecondDialogClickListener(userFeedActivity);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // i is not filtered here, so every button of the dialog reaches onUnfollowConfirm.
        this.userFeedActivity.onUnfollowConfirm(dialogInterface, i);
    }
}
