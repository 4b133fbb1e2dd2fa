package com.calnotix.astraea.authentication.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.calnotix.astraea.R;

/**
 * Confirm dialogs of the partner binding screen.
 */
final class DialogUtils {

    /**
     * Shows title and message with confirm and cancel; the listener gets BUTTON_POSITIVE or
     * BUTTON_NEGATIVE.
     */
    static Dialog showDialog(Context context, String title, String message,
                             DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, listener)
                .setNegativeButton(R.string.cancel, listener)
                .show();
    }
}
