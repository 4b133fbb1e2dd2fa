/*
 * Dialog button listener that delegates to VideoItemView.onPositiveClick, which dismisses the
 * dialog and then calls the wrapped listener, if not null, with the same which value.
 */
package com.calnotix.astraea.video;

import android.content.DialogInterface;

final class PositiveClickWrapper implements DialogInterface.OnClickListener {
    private final DialogInterface.OnClickListener listener;

    private PositiveClickWrapper(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    public static DialogInterface.OnClickListener create(DialogInterface.OnClickListener listener) {
        return new PositiveClickWrapper(listener);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        VideoItemView.onPositiveClick(listener, dialog, which);
    }
}
