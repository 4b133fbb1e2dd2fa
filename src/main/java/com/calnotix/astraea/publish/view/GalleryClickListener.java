/*
 * Click listener for the gallery's camera header: a tap is forwarded to
 * VideoGalleryActivity.onCameraClick, which opens the video recorder with the configured limits.
 */
package com.calnotix.astraea.publish.view;

import android.view.View;

final class GalleryClickListener implements View.OnClickListener {
    private final VideoGalleryActivity activity;

    private GalleryClickListener(VideoGalleryActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(VideoGalleryActivity activity) {
        return new GalleryClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onCameraClick(v);
    }

}
