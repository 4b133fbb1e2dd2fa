/*
 * Dialog button listener for the debug settings fragment. On click it passes the captured
 * EditText, the dialog and the pressed button's index to checkKey, so checkKey gets the input
 * field together with the dialog.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.DialogInterface;
import android.widget.EditText;

final class DebugConfirmListener implements DialogInterface.OnClickListener {
    private final DebugActivity.DebugPreferenceFragment presenter;
    /**
     * Fixed at creation, so each dialog needs its own listener built with its own EditText.
     */
    private final EditText text;

    private DebugConfirmListener(DebugActivity.DebugPreferenceFragment presenter, EditText text) {
        this.presenter = presenter;
        this.text = text;
    }

    public static DialogInterface.OnClickListener create(DebugActivity.DebugPreferenceFragment presenter, EditText text) {
        return new DebugConfirmListener(presenter, text);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        presenter.checkKey(text, dialogInterface, i);
    }
}
