/*
 * RxJava mapping step that captures a video and its gallery activity; each emitted Integer is
 * passed with that video to VideoGalleryActivity.buildThumbnails, and the returned VideoBean
 * becomes the mapped value.
 */
package com.calnotix.astraea.publish.view;

import com.calnotix.astraea.model.entity.VideoBean;

import rx.functions.Func1;

final class ThumbnailFunc implements Func1 {

    private final VideoBean video;
    private final VideoGalleryActivity activity;

    private ThumbnailFunc(VideoGalleryActivity activity, VideoBean video) {
        this.activity = activity;
        this.video = video;
    }

    public static Func1 create(VideoGalleryActivity activity, VideoBean video) {
        return new ThumbnailFunc(activity, video);
    }

    @Override
    public Object call(Object object) {
        return activity.buildThumbnails(video, (Integer) object);
    }

}
