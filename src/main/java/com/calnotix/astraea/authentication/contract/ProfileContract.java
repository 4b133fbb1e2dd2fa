package com.calnotix.astraea.authentication.contract;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.calnotix.astraea.common.base.BaseView;
import com.calnotix.astraea.common.base.Reloadable;

/**
 * Profile editing: avatar (camera or gallery, crop, upload) and nickname plus sex, shared by
 * profile completion, the user info screen and the nickname screen.
 */
public interface ProfileContract {
    interface View2 extends BaseView<Presenter> {
        void showProgress(boolean show, String message);

        /**
         * duration is a Toast duration constant.
         */
        void showMessage(String message, int duration);

        /**
         * Starts the system crop for the picked or captured image; its result comes back as 102.
         */
        void startCrop(Uri uri);

        /**
         * The uploaded avatar's URL, before the profile is saved.
         */
        void showAvatar(String url);

        void setAvatarDrawable(Drawable drawable);

        /**
         * Where the saved avatar file lies.
         */
        void setOutputPath(String path);

        void onSuccess();
    }

    interface Presenter extends Reloadable {
        /**
         * Camera (100), gallery (101) and crop (102) results.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data,
                              ContentResolver resolver);

        /**
         * 拍照图片路径
         */
        String createImagePath();

        /**
         * 完善信息: gender -1 means none was chosen.
         */
        void submitProfile(String nickname, int gender);

        /**
         * The progress dialog was cancelled: stops the requests and uploads.
         */
        void onCancel(DialogInterface dialog);

        /**
         * The user type to store once the profile is completed (0: keep it, a guest becomes 1003).
         */
        void setGender(int userType);
    }
}
