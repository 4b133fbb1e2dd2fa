/*
 * Pairs the photo picker view with PhotoPickerPresenter, which implements Presenter. The presenter
 * edits the list from getSelectedPhotos in place, passes albums with the all-photos album first to
 * showAlbums, reports query failures through showError and hands camera captures to
 * showCapturedPhoto.
 */
package com.calnotix.astraea.publish.contract;

import android.content.Intent;

import com.calnotix.astraea.common.base.Callback;
import com.calnotix.astraea.common.base.Reloadable;
import com.calnotix.astraea.model.entity.AlbumEntry;
import com.calnotix.astraea.model.entity.PhotoEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public interface PublishContract {
    interface View2 extends Callback<Presenter> {
        ArrayList<PhotoEntry> getSelectedPhotos();

        void showAlbums(List<AlbumEntry> data);

        void showError(String message, int duration);

        void showCapturedPhoto(PhotoEntry photo);
    }

    interface Presenter extends Reloadable {
        File createCameraFile();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void loadAlbums();

    }


}
