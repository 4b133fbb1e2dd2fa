/*
 * Declares the view and presenter roles for picking photos and a video. The presenter takes
 * activity results, exposes a getter and setter for the chosen photos and a getter for the video,
 * and offers uploadVideo and submit. The view gets messages, a loading state, a URL and the photo
 * list.
 */
package com.calnotix.astraea.usercenter.contract;

import android.content.DialogInterface;
import android.content.Intent;

import com.calnotix.astraea.common.base.Callback;
import com.calnotix.astraea.common.base.Reloadable;
import com.calnotix.astraea.model.entity.PhotoEntry;
import com.calnotix.astraea.model.entity.VideoBean;

import java.util.ArrayList;

public interface MediaPickContract {
    interface MediaPickView extends Callback<MediaPickPresenter> {
        void showMessage(String msg);

        void showUrl(String url);

        void setLoading(boolean show, String msg);

        void showPhotos(ArrayList<PhotoEntry> photos);
    }

    interface MediaPickPresenter extends Reloadable {
        void handleActivityResult(int requestCode, int resultCode, Intent data);

        void dismissDialog(DialogInterface dialog);

        void setView(MediaPickView view);

        void uploadVideo(VideoBean video);

        VideoBean getVideo();

        void setPhotos(ArrayList<PhotoEntry> photos);

        ArrayList<PhotoEntry> getPhotos();

        void submit();
    }
}
