/*
 * Pairs an image-picking screen with its presenter: the presenter turns captured or picked images
 * into view calls and reports banner changes. It hands itself to the view through setPresenter.
 */
package com.calnotix.astraea.usercenter.contract;

import android.content.Intent;
import android.net.Uri;

import com.calnotix.astraea.common.base.Reloadable;

public interface AvatarContract {
    interface AvatarView {
        void showPhoto(Uri uri);

        void showMessage(String msg, int duration);

        void setLoading(boolean show, String msg);

        void onBannerUpdated(String banner);

        void setPresenter(AvatarPresenter presenter);
    }

    interface AvatarPresenter extends Reloadable {
        String createPhotoPath();

        void handleActivityResult(int requestCode, int resultCode, Intent data);
    }
}
