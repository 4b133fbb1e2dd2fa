/*
 * Rx success callback bound to one PhotoPublishPresenter. It hands the finished list of photo
 * paths to the presenter's setImagePaths, so the presenter can compress and upload them.
 */
package com.calnotix.astraea.publish.presenter;

import java.util.List;

import rx.functions.Action1;

final class PhotoListAction implements Action1<List<String>> {
    private final PhotoPublishPresenter presenter;

    private PhotoListAction(PhotoPublishPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 of(PhotoPublishPresenter presenter) {
        return new PhotoListAction(presenter);
    }

    @Override
    public void call(List<String> strings) {
        presenter.setImagePaths(strings);
    }


}
