/*
 * Click handler for the popup's camera row when it is opened from an Activity. It holds the popup,
 * the target Uri and the Activity, and hands all three to the popup's openCamera on each click.
 */
package com.calnotix.astraea.common.widgets;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

final class CameraClickListener implements View.OnClickListener {
    private final ImageSelectPopup popup;
    private final Uri uri;
    private final Activity activity;

    private CameraClickListener(ImageSelectPopup popup, Uri uri, Activity activity) {
        this.popup = popup;
        this.uri = uri;
        this.activity = activity;
    }

    /**
     * Instances are only made through this factory, which returns the plain listener interface.
     */
    public static View.OnClickListener create(ImageSelectPopup popup, Uri uri, Activity activity) {
        return new CameraClickListener(popup, uri, activity);
    }

    @Override
    public void onClick(View view) {
        popup.openCamera(uri, activity, view);
    }
}
