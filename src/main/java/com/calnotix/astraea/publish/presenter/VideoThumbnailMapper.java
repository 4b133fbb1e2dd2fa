/*
 * Rx mapping step built around one VideoBean. For each input it calls
 * VideoPublishPresenter.generateThumbnails with that bean and the input, and returns the same bean
 * filled with thumbnails and a cover.
 */
package com.calnotix.astraea.publish.presenter;

import com.calnotix.astraea.model.entity.VideoBean;

import rx.functions.Func1;

final class VideoThumbnailMapper implements Func1<Integer, VideoBean> {

    private final VideoBean video;

    private VideoThumbnailMapper(VideoBean video) {
        this.video = video;
    }

    public static Func1 of(VideoBean video) {
        return new VideoThumbnailMapper(video);
    }

    @Override
    public VideoBean call(Integer integer) {
        return VideoPublishPresenter.generateThumbnails(video, integer);
    }
}
