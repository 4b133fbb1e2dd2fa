/*
 * Confirm button listener for the debug key dialog. On click it passes the captured EditText, the
 * dialog and the button index to the activity's verifyDebugKey, so the activity can read the typed
 * key there.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Debug对话框的点击事件监听器
 *
 */
final class VersionEditConfirmListener implements DialogInterface.OnClickListener {
    private final VersionActivity activity;
    /**
     * Captured at creation, so the listener is tied to the EditText of the dialog it was built
     * for.
     */
    private final EditText text;

    private VersionEditConfirmListener(VersionActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    public static DialogInterface.OnClickListener create(VersionActivity activity, EditText text) {
        return new VersionEditConfirmListener(activity, text);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.verifyDebugKey(text, dialogInterface, i);
    }
}
