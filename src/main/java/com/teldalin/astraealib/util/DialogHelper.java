/*
 * Shows a confirm-or-cancel dialog through one stateless instance, which is created when the class
 * loads, so getInstance needs no locking.
 */
package com.teldalin.astraealib.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.teldalin.astraealib.R;

public class DialogHelper {

    private static final DialogHelper INSTANCE = new DialogHelper();

    public static DialogHelper getInstance() {
        return INSTANCE;
    }

    /** The listener gets BUTTON_POSITIVE for confirm and BUTTON_NEGATIVE for cancel. */
    public void showConfirm(Context context, String message, DialogInterface.OnClickListener listener) {
        // Both buttons share one listener, and each closes the dialog after calling it; a null
        // listener only closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, listener)
                .setNegativeButton(R.string.cancel, listener)
                .show();
    }
}
