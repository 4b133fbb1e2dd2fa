/*
 * Dialog button listener that binds one CommentInfo at creation and, on a button press, passes it
 * with the dialog and button index to onDeleteConfirmed on MomentDetailsActivity$2.
 */
package com.calnotix.astraea.feed.views;

import android.content.DialogInterface;

import com.calnotix.astraea.model.entity.CommentInfo;

final class MomentDetailsCommentDialogListener implements DialogInterface.OnClickListener {
    private final MomentDetailsActivity$2 owner;
    private final CommentInfo commentInfo;

    private MomentDetailsCommentDialogListener(MomentDetailsActivity$2 owner, CommentInfo commentInfo) {
        this.owner = owner;
        this.commentInfo = commentInfo;
    }

    public static DialogInterface.OnClickListener create(MomentDetailsActivity$2 owner, CommentInfo commentInfo) {
        return new MomentDetailsCommentDialogListener(owner, commentInfo);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The button index i is not filtered here, so every button of the dialog reaches
        // onDeleteConfirmed, which must tell them apart.
        this.owner.onDeleteConfirmed(this.commentInfo, dialogInterface, i);
    }
}
