/*
 * Shared singleton that maps each PhotoEntry to its path through
 * IdentityVerifyPresenter.getPhotoPath, for the path list built in submitPhotos.
 */
package com.calnotix.astraea.usercenter.presenter;

import com.calnotix.astraea.model.entity.PhotoEntry;

final class PhotoPathMapper implements rx.functions.Func1 {
    private static final PhotoPathMapper INSTANCE = new PhotoPathMapper();

    private PhotoPathMapper() {
    }

    public static rx.functions.Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object entry) {
        return IdentityVerifyPresenter.getPhotoPath((PhotoEntry) entry);
    }
}
