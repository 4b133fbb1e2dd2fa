/*
 * Success callback of the gallery's media query: the emitted list of videos is cast and handed to
 * VideoGalleryActivity.showVideos, which hides the progress dialog and replaces the grid data.
 */
package com.calnotix.astraea.publish.view;

import com.calnotix.astraea.model.entity.VideoBean;

import java.util.ArrayList;

import rx.functions.Action1;

final class GalleryDataAction implements Action1 {
    private final VideoGalleryActivity activity;

    private GalleryDataAction(VideoGalleryActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(VideoGalleryActivity activity) {
        return new GalleryDataAction(activity);
    }

    @Override
    public void call(Object object) {
        activity.showVideos((ArrayList<VideoBean>) object);
    }

}
