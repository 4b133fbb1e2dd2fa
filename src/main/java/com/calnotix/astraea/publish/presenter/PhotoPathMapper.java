/*
 * Stateless Rx mapping step that turns each selected PhotoEntry into its file path by calling
 * PhotoPublishPresenter.getPhotoPath; one shared instance serves every stream.
 */
package com.calnotix.astraea.publish.presenter;

import com.calnotix.astraea.model.entity.PhotoEntry;

import rx.functions.Func1;

final class PhotoPathMapper implements Func1<PhotoEntry, String> {

    private static final PhotoPathMapper INSTANCE = new PhotoPathMapper();

    private PhotoPathMapper() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public String call(PhotoEntry photoEntry) {
        return PhotoPublishPresenter.getPhotoPath(photoEntry);
    }

}
