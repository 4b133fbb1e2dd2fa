/*
 * Runnable holding one PhotoEntry; when run it calls the GalleryActivity's addPhoto with that
 * entry, so the add can be posted to run later.
 */
package com.calnotix.astraea.feed.views;

import com.calnotix.astraea.model.entity.PhotoEntry;

final class GalleryPhotoTask implements Runnable {
    private final GalleryActivity activity;
    /**
     * Set once at creation and never replaced.
     */
    private final PhotoEntry photo;

    private GalleryPhotoTask(GalleryActivity galleryActivity, PhotoEntry photoEntry) {
        this.activity = galleryActivity;
        this.photo = photoEntry;
    }

    public static Runnable create(GalleryActivity galleryActivity, PhotoEntry photoEntry) {
        return new GalleryPhotoTask(galleryActivity, photoEntry);
    }

    @Override
    public void run() {
        this.activity.addPhoto(this.photo);
    }
}
