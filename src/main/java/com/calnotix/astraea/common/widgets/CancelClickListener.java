/*
 * Click handler for the popup's cancel row; each click forwards the clicked view to the popup's
 * onCancelClick, which closes the dialog.
 */
package com.calnotix.astraea.common.widgets;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private final ImageSelectPopup popup;

    private CancelClickListener(ImageSelectPopup popup) {
        this.popup = popup;
    }

    public static View.OnClickListener create(ImageSelectPopup popup) {
        return new CancelClickListener(popup);
    }

    @Override
    public void onClick(View view) {
        popup.onCancelClick(view);
    }
}
