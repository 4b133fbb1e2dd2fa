package com.calnotix.astraea.usercenter.presenter;

import com.calnotix.astraea.model.entity.PhotoEntry;

final class PhotoPathMapper implements f.c.e_2 {
    private static final PhotoPathMapper INSTANCE = new PhotoPathMapper();

    private PhotoPathMapper() {
    }

    public static f.c.e_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object a(Object entry) {
        // Maps one PhotoEntry to its path. Any other element type throws on the cast.
        return IdentityVerifyPresenter.getPhotoPath((PhotoEntry) entry);
    }
}
