/*
 * Click listener that forwards each click to the GalleryActivity's onCameraClick with the clicked
 * view.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;
import android.view.View.OnClickListener;

final class GalleryClick implements OnClickListener {
    private final GalleryActivity activity;

    private GalleryClick(GalleryActivity galleryActivity) {
        this.activity = galleryActivity;
    }

    /**
     * The only creation path, since the constructor is private.
     */
    public static OnClickListener create(GalleryActivity galleryActivity) {
        return new GalleryClick(galleryActivity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onCameraClick(view);
    }
}
