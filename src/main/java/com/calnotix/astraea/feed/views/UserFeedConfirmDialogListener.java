/*
 * Dialog button listener that fixes a MomentInfo and its position at creation and, on a button
 * press, passes both with the dialog and button index to UserFeedActivity$2.onTakeDownConfirm.
 */
package com.calnotix.astraea.feed.views;

import android.content.DialogInterface;

import com.calnotix.astraea.model.entity.MomentInfo;

final class UserFeedConfirmDialogListener implements DialogInterface.OnClickListener {
    private final UserFeedActivity$2 owner;
    private final MomentInfo momentInfo;
    /**
     * Taken from create's argument i and kept as given; it is not checked against any list here.
     */
    private final int position;

    private UserFeedConfirmDialogListener(UserFeedActivity$2 owner, MomentInfo momentInfo, int i) {
        this.owner = owner;
        this.momentInfo = momentInfo;
        this.position = i;
    }

    public static DialogInterface.OnClickListener create(UserFeedActivity$2 owner, MomentInfo momentInfo, int i) {
        return new UserFeedConfirmDialogListener(owner, momentInfo, i);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Every button reaches onTakeDownConfirm, since i is not filtered first.
        this.owner.onTakeDownConfirm(this.momentInfo, this.position, dialogInterface, i);
    }
}
