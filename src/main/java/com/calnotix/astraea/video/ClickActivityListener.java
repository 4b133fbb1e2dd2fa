/*
 * Turns a dialog button click into a call to VideoChatActivity.onRechargeClick, passing the dialog
 * and the button index through unchanged.
 */
package com.calnotix.astraea.video;

import android.content.DialogInterface;

final class ClickActivityListener implements DialogInterface.OnClickListener {
    /**
     * The listener holds a strong reference to the activity, so the activity stays reachable for
     * as long as the listener does.
     */
    private final VideoChatActivity activity;

    private ClickActivityListener(VideoChatActivity activity) {
        this.activity = activity;
    }

    /**
     * The constructor is private, so this factory is the only way to build one.
     */
    public static DialogInterface.OnClickListener create(VideoChatActivity activity) {
        return new ClickActivityListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        activity.onRechargeClick(dialog, which);

    }
}
