/*
 * A stateless dialog click listener that forwards each click to the static
 * VideoChatActivity.dismissDialog.
 */
package com.calnotix.astraea.video;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {
    /**
     * The listener keeps no state, so one eagerly created instance serves every caller.
     */
    private static final ClickDismissListener instance = new ClickDismissListener();

    private ClickDismissListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        VideoChatActivity.dismissDialog(dialog, which);
    }
}
