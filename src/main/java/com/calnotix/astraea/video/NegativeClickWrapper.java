/*
 * Dialog button listener that delegates to VideoItemView.onNegativeClick, which dismisses the
 * dialog and then calls the wrapped listener, if not null, with the same which value.
 */
package com.calnotix.astraea.video;

import android.content.DialogInterface;

final class NegativeClickWrapper implements DialogInterface.OnClickListener {
    private final DialogInterface.OnClickListener listener;

    private NegativeClickWrapper(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    public static DialogInterface.OnClickListener create(DialogInterface.OnClickListener listener) {
        return new NegativeClickWrapper(listener);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        VideoItemView.onNegativeClick(listener, dialog, which);
    }
}
