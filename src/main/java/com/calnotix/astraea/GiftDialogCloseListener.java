/*
 * Click listener that hands the clicked view to its activity's dismissGiftDialog, holding that
 * activity for as long as the listener lives.
 */
package com.calnotix.astraea;

import android.view.View;

final class GiftDialogCloseListener implements View.OnClickListener {
    private final MainActivity activity;

    private GiftDialogCloseListener(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MainActivity activity) {
        return new GiftDialogCloseListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.dismissGiftDialog(view);
    }
}
