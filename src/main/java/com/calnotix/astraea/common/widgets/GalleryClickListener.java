/*
 * Click handler for the popup's gallery row in the Activity case. Each click asks the popup to
 * start the gallery screen from the held Activity.
 */
package com.calnotix.astraea.common.widgets;

import android.app.Activity;
import android.view.View;

final class GalleryClickListener implements View.OnClickListener {
    private final ImageSelectPopup popup;
    private final Activity activity;

    private GalleryClickListener(ImageSelectPopup popup, Activity activity) {
        this.popup = popup;
        this.activity = activity;
    }

    public static View.OnClickListener create(ImageSelectPopup popup, Activity activity) {
        return new GalleryClickListener(popup, activity);
    }

    @Override
    public void onClick(View view) {
        popup.openGallery(activity, view);
    }
}
