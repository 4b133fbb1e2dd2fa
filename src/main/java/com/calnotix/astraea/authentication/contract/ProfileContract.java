package com.calnotix.astraea.authentication.contract;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.calnotix.astraea.common.base.Callback;
import com.calnotix.astraea.common.base.Reloadable;

/**
 * Profile completion: avatar choice and nickname plus sex, saved through saveProfile.
 */
public interface ProfileContract {
    interface View2 extends Callback<Presenter> {
        void onSaveSuccess();

        void showAvatar(Drawable drawable);

        void showAvatar(Uri uri);

        void showMessage(String message);

        void showMessage(String message, int type);

        void showLoading(boolean useDialog, String message);

        void showNickname(String nickname);
    }

    /**
     * handleActivityResult takes resultCode before requestCode, the reverse of
     * Activity.onActivityResult, so callers must swap the order.
     */
    interface Presenter extends Reloadable {
        /**
         * 获取用户名
         */
        String getNickname();

        /**
         * 选择头像
         */
        void selectAvatarSource(int where);

        /**
         * 选择头像回调
         */
        void handleActivityResult(int resultCode, int requestCode, Intent data,
                                  ContentResolver contentResolver);

        /**
         * 选择抽屉dismiss
         */
        void dismissDialog(DialogInterface dialog);

        /**
         * 完善信息
         */
        void saveProfile(String nickname, int sex);
    }
}
