/*
 * Error callback of the gallery's media query: the Throwable goes to
 * VideoGalleryActivity.showLoadError, which hides the progress dialog and shows a failure toast.
 */
package com.calnotix.astraea.publish.view;

import rx.functions.Action1;

final class GalleryErrorAction implements Action1 {
    private final VideoGalleryActivity activity;

    private GalleryErrorAction(VideoGalleryActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(VideoGalleryActivity activity) {
        return new GalleryErrorAction(activity);
    }

    @Override
    public void call(Object object) {
        activity.showLoadError((Throwable) object);
    }

}
