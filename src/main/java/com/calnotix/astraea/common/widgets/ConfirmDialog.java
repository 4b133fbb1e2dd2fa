package com.calnotix.astraea.common.widgets;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Asks to confirm one action: the message with 取消 and 确定. 确定 runs the listener and leaves the
 * dialog open; the caller dismisses it when the action is done.
 */
public class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Context context, String message, View.OnClickListener confirmListener) {
        super(context);
        setMessage(message);
        setButton(BUTTON_NEGATIVE, "取消", (dialog, which) -> dialog.dismiss());
        setButton(BUTTON_POSITIVE, "确定", (dialog, which) -> { });
        setOnShowListener(dialog -> getButton(BUTTON_POSITIVE).setOnClickListener(confirmListener));
    }
}
